// Stand-in for Minecraft's NbtByte (net.minecraft.nbt.NbtByte), intermediary class_2481.
package net.minecraft;

public final class class_2481 extends class_2514 {
    private class_2481(byte value) {
        super(value, BYTE_TYPE, "b");
    }

    /**
     * Builds a new element on every call, whereas the game's NbtByte.of hands back one of 256
     * cached instances.
     */
    public static class_2481 of(byte value) {
        return new class_2481(value);
    }

    public byte value() {
        return numberValue().byteValue();
    }
}
