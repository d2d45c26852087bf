// Stand-in for Minecraft's DamageSource (net.minecraft.entity.damage.DamageSource), intermediary class_1282.
package net.minecraft;

public class class_1282 {
    private final class_5321<class_8110> type;

    public class_1282(class_5321<class_8110> type, class_1297 attacker) {
        this.type = type;
    }

    /** isOf(damage type key) */
    public boolean method_49708(class_5321<class_8110> type) {
        return this.type == type;
    }
}
