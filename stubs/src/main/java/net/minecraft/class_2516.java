// Stand-in for Minecraft's NbtShort (net.minecraft.nbt.NbtShort), intermediary class_2516.
package net.minecraft;

public final class class_2516 extends class_2514 {
    private class_2516(short value) {
        super(value, SHORT_TYPE, "s");
    }

    /**
     * Builds a new element on every call, whereas the game's NbtShort.of reuses cached instances
     * for small values.
     */
    public static class_2516 of(short value) {
        return new class_2516(value);
    }

    public short value() {
        return numberValue().shortValue();
    }
}
