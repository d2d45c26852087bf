// Stand-in for Minecraft's EntityNavigation (net.minecraft.entity.ai.pathing.EntityNavigation), intermediary class_1408.
// Walks the mob straight toward the path's target, one move-control step per tick.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_11 path;
    private double speed;
    private int ticksOnPath;
    private class_243 lastProgressPos;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /** findPathTo(x, y, z, distance): the straight path to the point, reached within distance. */
    public class_11 method_6352(double x, double y, double z, int distance) {
        return new class_11(new class_243(x, y, z), Math.max(0, distance));
    }

    /** startMovingAlong(path, speed) */
    public boolean method_6334(class_11 path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speed = speed;
        this.ticksOnPath = 0;
        this.lastProgressPos = mob.method_19538();
        return true;
    }

    /** stop */
    public void method_6340() {
        this.path = null;
    }

    /** isIdle */
    public boolean method_6357() {
        return path == null;
    }

    public void tick() {
        if (path == null) return;
        class_243 target = path.getTarget();
        double dx = target.field_1352 - mob.method_23317(), dz = target.field_1350 - mob.method_23321();
        if (Math.sqrt(dx * dx + dz * dz) <= Math.max(path.getReachRange(), 1.0E-3)
                && Math.abs(target.field_1351 - mob.method_23318()) < 1.0) {
            path = null;
            return;
        }
        // Like the game, a mob that got less than 1.5 blocks further in 100 ticks gives up.
        if (++ticksOnPath % 100 == 0) {
            if (mob.method_5707(lastProgressPos) < 2.25) {
                path = null;
                return;
            }
            lastProgressPos = mob.method_19538();
        }
        mob.method_5962().method_6239(target.field_1352, target.field_1351, target.field_1350, speed);
    }
}
