// Stand-in for Minecraft's Path (net.minecraft.entity.ai.pathing.Path), intermediary class_11.
// No pathfinding: a path is the straight line to its target.
package net.minecraft;

public class class_11 {
    private final class_243 target;
    private final double reachRange;

    public class_11(class_243 target, double reachRange) {
        this.target = target;
        this.reachRange = reachRange;
    }

    public class_243 getTarget() {
        return target;
    }

    public double getReachRange() {
        return reachRange;
    }
}
