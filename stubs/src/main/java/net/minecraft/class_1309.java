// Stand-in for Minecraft's LivingEntity (net.minecraft.entity.LivingEntity), intermediary class_1309.
package net.minecraft;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

public abstract class class_1309 extends class_1297 {
    public float field_6241; // headYaw
    public float field_6259; // prevHeadYaw
    public float field_6283; // bodyYaw
    public float field_6220; // prevBodyYaw

    private final class_5132 attributes;
    private float health;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132.class_5133 defaults = FabricDefaultAttributeRegistry.get(type);
        this.attributes = (defaults != null ? defaults : new class_5132.class_5133()).method_26866();
        this.health = (float) getAttributeValue(class_5134.field_23716);
    }

    public double getAttributeValue(class_6880<class_1320> attribute) {
        // Only the base value is returned. The game adds the attribute's modifiers on top of it.
        return attributes.getBaseValue(attribute);
    }

    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, (float) getAttributeValue(class_5134.field_23716)));
    }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }

    /** Takes the damage from the health; at zero health the entity dies and leaves the world. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908() == null || method_37908().field_9236 || method_5679(source) || !method_5805()) return false;
        // The full amount comes off the health and death removes the entity at once. The game
        // applies armor and a hurt cooldown and keeps a dead entity for its death animation.
        setHealth(health - amount);
        if (health <= 0.0F) method_31472();
        return true;
    }

    public void method_6005(double strength, double x, double z) {
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        class_243 v = method_18798();
        // Vertical velocity is always 0.4. The game scales strength by knockback resistance and
        // lifts only on the ground.
        method_18800(v.field_1352 / 2.0 - x / len * strength, 0.4, v.field_1350 / 2.0 - z / len * strength);
    }

    // ----- rotation -----

    @Override
    public float method_5791() { return field_6241; }

    @Override
    public void method_5847(float headYaw) { this.field_6241 = headYaw; }

    @Override
    public void method_5636(float bodyYaw) { this.field_6283 = bodyYaw; }

    // ----- hands -----

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }

    public class_1799 method_6047() { return mainHand; }

    public class_1799 method_6079() { return offHand; }

    // ----- ticking -----

    @Override
    protected void baseTick() {
        super.baseTick();
        this.field_6259 = this.field_6241;
        this.field_6220 = this.field_6283;
    }

    @Override
    protected void tickMovement() {
        tickNewAi();
        moveByVelocity();
        tickCramming();
    }

    /** Living things push the pushable entities they overlap with (each side only if it is pushable). */
    protected void tickCramming() {
        class_1937 world = method_37908();
        if (world == null || world.field_9236) return;
        for (class_1297 other : world.method_8390(class_1297.class, method_5829(), e -> e != this && e.method_5810())) {
            other.pushAwayFrom(this);
        }
    }

    @Override
    public boolean method_5810() { return method_5805() && !method_7325(); }

    /** The mob's brain: goals, navigation and movement control (MobEntity). */
    protected void tickNewAi() { }

    // ----- NBT -----

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10573("Health", class_2520.NUMBER_TYPE)) setHealth(nbt.method_10583("Health"));
    }
}
