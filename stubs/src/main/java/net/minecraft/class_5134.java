// Stand-in for Minecraft's EntityAttributes (net.minecraft.entity.attribute.EntityAttributes), intermediary class_5134.
package net.minecraft;

public class class_5134 {
    public static final class_6880<class_1320> field_23716 = of(20.0); // MAX_HEALTH
    public static final class_6880<class_1320> field_23717 = of(32.0); // FOLLOW_RANGE
    public static final class_6880<class_1320> field_23719 = of(0.7); // MOVEMENT_SPEED
    public static final class_6880<class_1320> field_23721 = of(2.0); // ATTACK_DAMAGE

    /**
     * These are direct entries with no registry id or value range, unlike Minecraft's registered
     * attributes.
     */
    private static class_6880<class_1320> of(double fallback) {
        return class_6880.method_40223(new class_1320(fallback));
    }
}
