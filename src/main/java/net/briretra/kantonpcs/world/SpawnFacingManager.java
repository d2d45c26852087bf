package net.briretra.kantonpcs.world;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

/**
 * Keeps a freshly placed NPC facing the way it was placed. The spawn and preset items tag a new
 * NPC with kantonpcs_init_facing and give it a home yaw; for its first ticks the NPC's body and
 * head are held at that yaw, so nothing turns it toward a player or an older angle, and then the
 * tag is removed.
 */
public final class SpawnFacingManager {
    private static final String INIT_FACING_TAG = "kantonpcs_init_facing";
    /** Longer than the NPCs' own spawn snap, which ends at age 3. */
    private static final int SETTLE_TICKS = 5;

    private SpawnFacingManager() {}

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            for (class_1297 entity : world.method_27909()) {
                if (entity.method_5752().contains(INIT_FACING_TAG)) holdFacing(entity);
            }
        });
    }

    private static void holdFacing(class_1297 entity) {
        float yaw;
        // The home yaw is the facing the item chose; other entities keep the yaw they have.
        if (entity instanceof BattleNPCEntity npc) {
            yaw = npc.getHomeYaw();
        } else if (entity instanceof RivalNPCEntity rival) {
            yaw = rival.getHomeYaw();
        } else {
            yaw = entity.method_36454();
        }

        face(entity, yaw);

        if (entity.field_6012 >= SETTLE_TICKS) {
            entity.method_5738(INIT_FACING_TAG);
        }
    }

    /**
     * Turns the entity to yaw: current and previous yaw are both set so nothing turns from an older
     * angle, and a living entity's body and head with them.
     */
    public static void face(class_1297 entity, float yaw) {
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        if (entity instanceof class_1309 living) {
            living.method_5847(yaw);
            living.field_6259 = yaw;
            living.method_5636(yaw);
        }
    }
}
