package net.briretra.kantonpcs.item.custom;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.world.SpawnFacingManager;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

/**
 * Shared use of the six NPC spawn items: used on a block by an admin, it spawns a fresh NPC of the
 * subclass's type one block above, facing back toward the player, the way a preset is spawned
 * (NPCPresetItem) but with the type's default data.
 */
public abstract class NPCSpawnItem extends class_1792 {
    protected NPCSpawnItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * The entity type to spawn. Read on use rather than at construction, so the items can register
     * before the entity types.
     */
    protected abstract class_1299<? extends class_1297> getNpcType();

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        // A client world returns here, so only the server side goes on to spawn.
        if (world.field_9236) return class_1269.field_5812;
        class_3218 serverWorld = (class_3218) world;

        class_1657 player = context.method_8036();
        // A null player also fails here, so player is non-null from this point on.
        if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5814;
        if (!KPermissions.requireAdmin(serverPlayer)) return class_1269.field_5814;

        class_1799 stack = context.method_8041();

        // Spawn one block above the clicked block, centred on X and Z. Clicking (10, 64, -3)
        // spawns at (10.5, 65, -2.5).
        class_2338 base = context.method_8037().method_10084();
        class_243 spawnPos = new class_243(base.method_10263() + 0.5, base.method_10264(), base.method_10260() + 0.5);
        // The NPC takes the reverse of the player's horizontal facing so it looks back at them; a
        // player facing north gets an NPC facing south.
        float faceYaw = context.method_8042().method_10153().method_10144();

        class_1297 ent = getNpcType().method_5899(serverWorld, spawned -> {
            // Tag this entity as freshly initialized for facing setup (SpawnFacingManager).
            spawned.method_5780("kantonpcs_init_facing");
            applyFacing(spawned, spawnPos, faceYaw);
            setHome(spawned, base, faceYaw);
            if (spawned instanceof class_1308 mob) {
                mob.method_5971();
            }
        }, base, class_3730.field_16465, true, false);

        // Spawning gave no entity: report it and keep the item.
        if (ent == null) {
            serverPlayer.method_7353(class_2561.method_43470("Failed to create NPC entity.").method_27692(class_124.field_1061), true);
            return class_1269.field_5814;
        }

        // Position, facing and home are applied again after the spawn call, in case the spawn
        // itself turned the NPC.
        applyFacing(ent, spawnPos, faceYaw);
        setHome(ent, base, faceYaw);

        // Each spawn uses one item, except in creative mode.
        if (!serverPlayer.method_31549().field_7477) stack.method_7934(1);

        return class_1269.field_21466;
    }

    private static void applyFacing(class_1297 entity, class_243 pos, float yaw) {
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0.0f);
        SpawnFacingManager.face(entity, yaw);
    }

    /** The home anchors the NPC returns to, and turns back to when idle. */
    private static void setHome(class_1297 entity, class_2338 pos, float yaw) {
        if (entity instanceof BattleNPCEntity npc) {
            npc.setHomePos(pos);
            npc.setHomeYaw(yaw);
        } else if (entity instanceof RivalNPCEntity rival) {
            rival.setHomePos(pos);
            rival.setHomeYaw(yaw);
        }
    }
}
