// Stand-in for Minecraft's MoveControl (net.minecraft.entity.ai.control.MoveControl), intermediary class_1335.
// A moveTo asks for one step toward the point on the next tick: speed times the mob's movement
// speed attribute, in blocks per tick, straight toward it; the mob turns to face where it goes.
package net.minecraft;

public class class_1335 {
    private final class_1308 mob;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speed;
    private boolean moving;

    public class_1335(class_1308 mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speed); a speed of 0 stands still. */
    public void method_6239(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speed = speed;
        this.moving = speed > 0.0;
    }

    /**
     * One step: a mob with gravity walks horizontally (climbing onto a block up to one high in its
     * way, else gravity keeps it on the ground); one without gravity goes straight to the point.
     */
    public void tick() {
        if (!moving) return;
        moving = false;
        boolean flies = mob.method_5740() || mob.field_5960;
        double dx = targetX - mob.method_23317();
        double dy = flies ? targetY - mob.method_23318() : 0.0;
        double dz = targetZ - mob.method_23321();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = Math.min(dist, speed * mob.getAttributeValue(class_5134.field_23719));
        if (dist < 1.0E-7 || step <= 0.0) return;
        if (dx * dx + dz * dz > 1.0E-7) {
            float yaw = class_3532.method_15393((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
            mob.method_36456(yaw);
            mob.method_5847(yaw);
            mob.method_5636(yaw);
        }
        double x = mob.method_23317() + dx / dist * step;
        double y = mob.method_23318() + dy / dist * step;
        double z = mob.method_23321() + dz / dist * step;
        if (!flies) y = stepUp(x, y, z);
        mob.setPosition(x, y, z);
    }

    private double stepUp(double x, double y, double z) {
        class_1937 world = mob.method_37908();
        class_2338 pos = class_2338.method_49637(x, y + 1.0E-7, z);
        class_265 shape = world.method_8320(pos).method_26220(world, pos);
        if (shape.method_1110()) return y;
        double top = pos.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
        return top > y && top <= y + 1.0 ? top : y;
    }
}
