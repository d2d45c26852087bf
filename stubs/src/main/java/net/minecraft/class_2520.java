// Stand-in for Minecraft's NbtElement (net.minecraft.nbt.NbtElement), intermediary class_2520.
package net.minecraft;

public interface class_2520 {
    byte BYTE_TYPE = 1;
    byte SHORT_TYPE = 2;
    byte INT_TYPE = 3;
    byte LONG_TYPE = 4;
    byte FLOAT_TYPE = 5;
    byte DOUBLE_TYPE = 6;
    byte STRING_TYPE = 8;
    byte LIST_TYPE = 9;
    byte COMPOUND_TYPE = 10;
    /** Type wildcard of contains(key, type): any number. */
    int NUMBER_TYPE = 99;

    /** The type id, as the game numbers them (1 byte ... 8 string, 9 list, 10 compound). */
    byte getType();

    /** copy() */
    class_2520 method_10707();

    /** The value as a plain string (the text of a string, the digits of a number, else SNBT). */
    default String asString() {
        return toString();
    }
}
