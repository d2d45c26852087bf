// Stand-in for Minecraft's NbtDouble (net.minecraft.nbt.NbtDouble), intermediary class_2489.
package net.minecraft;

public final class class_2489 extends class_2514 {
    private class_2489(double value) {
        super(value, DOUBLE_TYPE, "d");
    }

    /**
     * Makes a new tag on every call, where the game returns one shared zero tag for 0.0; equality
     * is unaffected.
     */
    public static class_2489 of(double value) {
        return new class_2489(value);
    }

    public double value() {
        return numberValue().doubleValue();
    }
}
