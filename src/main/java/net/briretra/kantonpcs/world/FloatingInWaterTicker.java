package net.briretra.kantonpcs.world;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_243;

/**
 * Makes the mod's NPCs float in water instead of sinking: they have no swim goal and are not
 * pushed by fluids, so each tick an NPC touching water is lifted a little, as a swimming mob
 * would be. NPCs without gravity (pinned ones, such as a vending machine's) are left alone.
 */
public final class FloatingInWaterTicker {
    /** Upward push per tick, and the highest rising speed it builds up to. */
    private static final double LIFT_PER_TICK = 0.04;
    private static final double MAX_RISE = 0.1;

    private FloatingInWaterTicker() {}

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            for (class_1297 entity : world.method_27909()) {
                if (isNpc(entity)) floatUp(entity);
            }
        });
    }

    private static boolean isNpc(class_1297 entity) {
        // The dialog, mart, trader and move tutor NPCs are battle NPC subclasses.
        return entity instanceof BattleNPCEntity || entity instanceof RivalNPCEntity;
    }

    private static void floatUp(class_1297 entity) {
        if (!entity.method_5805() || entity.method_5740() || !entity.method_5799()) return;
        class_243 v = entity.method_18798();
        double rise = Math.min(MAX_RISE, Math.max(0.0, v.field_1351) + LIFT_PER_TICK);
        entity.method_18800(v.field_1352, rise, v.field_1350);
        // No fall damage builds up while it bobs.
        entity.field_6017 = 0.0f;
    }
}
