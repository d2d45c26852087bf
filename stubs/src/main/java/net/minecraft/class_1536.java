// Stand-in for Minecraft's FishingBobberEntity (net.minecraft.entity.projectile.FishingBobberEntity), intermediary class_1536.
// The host casts no fishing rods, so no bobber is ever made; the mod only looks them up.
package net.minecraft;

public class class_1536 extends class_1297 {
    private class_1297 owner;
    private class_1297 hookedEntity;

    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }

    /** getOwner (Ownable) */
    public class_1297 method_24921() {
        return owner;
    }

    /** getHookedEntity */
    public class_1297 method_26957() {
        return hookedEntity;
    }

    @Override
    protected void method_5652(class_2487 nbt) { }

    @Override
    protected void method_5749(class_2487 nbt) { }
}
