// Stand-in for Minecraft's NbtLong (net.minecraft.nbt.NbtLong), intermediary class_2503.
package net.minecraft;

public final class class_2503 extends class_2514 {
    private class_2503(long value) {
        super(value, LONG_TYPE, "L");
    }

    /**
     * Builds a new element on every call, whereas the game's NbtLong.of reuses cached instances
     * for small values.
     */
    public static class_2503 of(long value) {
        return new class_2503(value);
    }

    public long value() {
        return numberValue().longValue();
    }
}
