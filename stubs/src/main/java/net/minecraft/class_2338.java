// Stand-in for Minecraft's BlockPos (net.minecraft.util.math.BlockPos), intermediary class_2338.
package net.minecraft;

/**
 * An integer block position whose floored factories and offset helpers each build a new position.
 */
public class class_2338 extends class_2382 {
    public static final class_2338 ORIGIN = new class_2338(0, 0, 0);

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** ofFloored(double, double, double) */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** ofFloored(Position) */
    public static class_2338 method_49638(class_2374 pos) {
        return method_49637(pos.getX(), pos.getY(), pos.getZ());
    }

    /** add(int, int, int) */
    public class_2338 method_10069(int dx, int dy, int dz) {
        // A zero offset still gives a new object here, whereas Minecraft returns the same
        // position.
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** up() */
    public class_2338 method_10084() {
        return method_10086(1);
    }

    /** up(int) */
    public class_2338 method_10086(int n) {
        return method_10069(0, n, 0);
    }

    /** down() */
    public class_2338 method_10074() {
        return method_10069(0, -1, 0);
    }

    /** offset(Direction) */
    public class_2338 offset(class_2350 direction) {
        return method_10069(direction.method_10148(), direction.getOffsetY(), direction.method_10165());
    }

    /** toCenterPos() */
    public class_243 method_46558() {
        return class_243.method_24953(this);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }
}
