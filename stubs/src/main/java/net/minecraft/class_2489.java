// Stand-in for Minecraft's NbtDouble (net.minecraft.nbt.NbtDouble), intermediary class_2489.
package net.minecraft;

public final class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) {
        this.value = value;
    }

    public static class_2489 of(double value) {
        return new class_2489(value);
    }

    public double value() {
        return value;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return DOUBLE_TYPE;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
