// Stand-in for Minecraft's NbtFloat (net.minecraft.nbt.NbtFloat), intermediary class_2494.
package net.minecraft;

public final class class_2494 extends class_2514 {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    public static class_2494 of(float value) {
        return new class_2494(value);
    }

    public float value() {
        return value;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return FLOAT_TYPE;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
