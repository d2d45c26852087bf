// Stand-in for Minecraft's NbtFloat (net.minecraft.nbt.NbtFloat), intermediary class_2494.
package net.minecraft;

public final class class_2494 extends class_2514 {
    private class_2494(float value) {
        super(value, FLOAT_TYPE, "f");
    }

    /**
     * Makes a new tag on every call, where the game returns one shared zero tag for 0.0F; equality
     * is unaffected.
     */
    public static class_2494 of(float value) {
        return new class_2494(value);
    }

    public float value() {
        return numberValue().floatValue();
    }
}
