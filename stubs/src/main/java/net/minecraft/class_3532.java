// Stand-in for Minecraft's MathHelper (net.minecraft.util.math.MathHelper), intermediary class_3532.
package net.minecraft;

public final class class_3532 {
    /** clamp(double, double, double) */
    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** floorMod(int, int) */
    public static int method_15387(int dividend, int divisor) {
        return Math.floorMod(dividend, divisor);
    }

    /** wrapDegrees(float): into [-180, 180). */
    public static float method_15393(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
