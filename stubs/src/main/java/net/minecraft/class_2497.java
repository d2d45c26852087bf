// Stand-in for Minecraft's NbtInt (net.minecraft.nbt.NbtInt), intermediary class_2497.
package net.minecraft;

public final class class_2497 extends class_2514 {
    private class_2497(int value) {
        super(value, INT_TYPE, "");
    }

    /**
     * Builds a new element on every call, whereas the game's NbtInt.of reuses cached instances for
     * small values.
     */
    public static class_2497 of(int value) {
        return new class_2497(value);
    }

    public int value() {
        return numberValue().intValue();
    }
}
