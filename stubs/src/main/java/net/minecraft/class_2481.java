// Stand-in for Minecraft's NbtByte (net.minecraft.nbt.NbtByte), intermediary class_2481.
package net.minecraft;

public final class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    public static class_2481 of(byte value) {
        return new class_2481(value);
    }

    public byte value() {
        return value;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return BYTE_TYPE;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
