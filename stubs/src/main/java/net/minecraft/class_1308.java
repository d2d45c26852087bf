// Stand-in for Minecraft's MobEntity (net.minecraft.entity.mob.MobEntity), intermediary class_1308.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355(); // goalSelector
    private final class_1335 moveControl;
    private final class_1408 navigation;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.moveControl = new class_1335(this);
        this.navigation = new class_1408(this);
        if (world != null && !world.field_9236) {
            method_5959();
        }
    }

    /** initGoals: the mob adds its goals here (called once, on the server side). */
    protected void method_5959() { }

    public class_1408 method_5942() { return navigation; }

    public class_1335 method_5962() { return moveControl; }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23717, 16.0);
    }

    /** initialize: called once when the mob is spawned (not when it is loaded). */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData) {
        return entityData;
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public class_1269 interact(class_1657 player, class_1268 hand) {
        // The game handles leashes and held items such as a lead before interactMob. Here only the
        // alive check comes first.
        if (!method_5805()) return class_1269.field_5811;
        return method_5992(player, hand);
    }

    public void method_5971() { this.persistent = true; }

    public boolean method_5974(double distanceSquared) { return true; }

    public boolean method_17326() { return persistent; }

    // ----- leash -----

    public boolean method_5931() { return true; }

    /** isLeashed: nothing leashes mobs in this host. */
    public boolean method_60953() { return false; }

    public void method_5932(boolean sendPacket, boolean dropItem) { }

    // ----- ticking -----

    @Override
    protected void tickNewAi() {
        // Unlike the game, no target selector, look control or jump control is ticked here.
        field_6201.tick();
        navigation.tick();
        moveControl.tick();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.persistent = nbt.method_10577("PersistenceRequired");
    }
}
