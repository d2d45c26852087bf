// Stand-in for Minecraft's NbtLong (net.minecraft.nbt.NbtLong), intermediary class_2503.
package net.minecraft;

public final class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) {
        this.value = value;
    }

    public static class_2503 of(long value) {
        return new class_2503(value);
    }

    public long value() {
        return value;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return LONG_TYPE;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
