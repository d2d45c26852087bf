/*
 * Turns a use of a Kanto NPC with an NPCPresetItem into a saved preset. ensureRegistered hooks
 * tryCapturePreset into UseEntityCallback once. tryCapturePreset filters the use and skips repeats
 * within one server tick. It then fills a BattleNPCConfig through writeConfig and copyReward, and
 * fills an NBT compound through getPresetEntityType and writeFullNbt. Both are stored on a stack
 * as the KComponents.NPC_PRESET and class_9334.field_49628 components.
 */
package net.briretra.kantonpcs.events;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.BattleNPCConfig;
import net.briretra.kantonpcs.item.components.KComponents;
import net.briretra.kantonpcs.item.custom.NPCPresetItem;
import net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Captures an NPC preset from a Kanto NPC into an NPC-Preset item.
 *
 * <p>The preset stores a BattleNPCConfig plus the NPC's own NBT tagged with
 * its entity type id. Sneak-using overwrites the held preset item; a normal
 * use hands the player a new preset item.
 */
public final class NPCPresetUseEntityHandler {

    /**
     * Set on the first ensureRegistered call so that repeated calls cannot add a second listener,
     * which would run the capture twice for one use.
     */
    private static boolean REGISTERED = false;
    /**
     * Shared per-player dedupe state; with weak keys an entry may vanish once nothing else holds
     * that UUID object, and a missing entry simply lets the next use through.
     */
    private static final Map<UUID, Long> lastTickByPlayer = new WeakHashMap<>();
    private static final Map<UUID, UUID> lastEntityByPlayer = new WeakHashMap<>();

    public static void ensureRegistered() {
        if (REGISTERED) return;
        REGISTERED = true;
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
            tryCapturePreset(player, hand, entity)
        );
    }

    public static class_1269 tryCapturePreset(class_1657 player, class_1268 hand, class_1297 entity) {
        // Uses the same NPC test as the remove handler, so a use of any other entity ends here
        // with field_5811.
        if (!RemoveNpcUseEntityHandler.isKantoNpc(entity)) return class_1269.field_5811;
        if (player == null || player.method_37908().field_9236) return class_1269.field_5811;

        class_1799 held = player.method_5998(hand);
        if (!(held.method_7909() instanceof NPCPresetItem)) return class_1269.field_5811;
        if (!(player.method_37908() instanceof class_3218 serverWorld)) return class_1269.field_5812;
        if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5814;
        if (!KPermissions.requireNpcEdit(serverPlayer)) return class_1269.field_5814;

        // Skip repeated uses of the same entity within one tick.
        final long tick = serverWorld.method_8503().method_3780();
        final UUID pid = player.method_5667();
        final UUID eid = entity.method_5667();
        // For example, a player uses NPC A at tick 500 and the event fires again for A at tick
        // 500: the second call finds A and 500 stored and returns field_5812 without capturing. At
        // tick 501, or for NPC B at tick 500, the capture runs and the stored pair is replaced.
        if (eid.equals(lastEntityByPlayer.get(pid))) {
            long prev = lastTickByPlayer.getOrDefault(pid, -1L);
            if (prev == tick) return class_1269.field_5812;
        }
        // Recorded before the capture, so a capture that throws still blocks a same-tick retry on
        // the same entity.
        lastEntityByPlayer.put(pid, eid);
        lastTickByPlayer.put(pid, tick);

        try {
            boolean markUnique = player.method_5715();

            // 1) Ask battle/rival NPCs to write their config, then copy the reward.
            BattleNPCConfig cfg = new BattleNPCConfig();
            // writeConfig runs first, then copyReward sets the reward on the same cfg, so a
            // non-null reward id read here ends up in the preset.
            writeConfig(entity, cfg);
            copyReward(entity, cfg);

            // 2) Full NBT = entity-type tag + the NPC's own data, with HomeYaw cleared.
            class_2487 full = new class_2487();
            full.method_10582("PresetEntityType", getPresetEntityType(entity));
            writeFullNbt(entity, full, serverWorld);
            // Both key spellings are removed and the config yaw is zeroed, so the preset carries
            // no facing from the source NPC.
            full.method_10551("HomeYaw");
            full.method_10551("homeYaw");
            cfg.setHomeYaw(0f);

            // When method_5715 is true the held stack is changed in place; otherwise a new
            // one-count stack of the same item gets both components and the held preset is left as
            // it was.
            if (markUnique) {
                // Sneaking overwrites the held preset item.
                held.method_57379(KComponents.NPC_PRESET, cfg);
                held.method_57379(class_9334.field_49628, class_9279.method_57456(full));
                player.method_7353(class_2561.method_43470("NPC preset saved."), true);
            } else {
                class_1799 out = new class_1799(held.method_7909(), 1);
                out.method_57379(KComponents.NPC_PRESET, cfg);
                out.method_57379(class_9334.field_49628, class_9279.method_57456(full));
                if (!player.method_31548().method_7394(out)) {
                    player.method_7329(out, false, true);
                }
                player.method_7353(class_2561.method_43470("NPC preset copied."), true);
            }
            return class_1269.field_5812;
        } catch (Throwable t) {
            player.method_7353(class_2561.method_43470("Failed to capture preset (see logs).").method_27692(class_124.field_1061), true);
            return class_1269.field_5814;
        }
    }

    /**
     * Entities that are neither rival nor battle NPCs leave cfg at its defaults.
     */
    private static void writeConfig(class_1297 entity, BattleNPCConfig cfg) {
        if (entity instanceof RivalNPCEntity rival) {
            rival.writeCustomDataToNbt(cfg);
        } else if (entity instanceof BattleNPCEntity battle) {
            battle.writeCustomDataToNbt(cfg);
        }
    }

    /**
     * A null reward id leaves cfg's value untouched, and an exception while reading it is
     * swallowed so the capture goes on without a reward.
     */
    private static void copyReward(class_1297 entity, BattleNPCConfig cfg) {
        try {
            String reward = null;
            if (entity instanceof RivalNPCEntity rival) reward = rival.getRewardItemId();
            else if (entity instanceof BattleNPCEntity battle) reward = battle.getRewardItemId();
            if (reward != null) cfg.setRewardItemId(reward);
        } catch (Exception ignored) {}
    }

    /**
     * The fallback covers BattleNPCEntity: tryCapturePreset only reaches here for the six NPC
     * types, and the other five are matched above.
     */
    private static String getPresetEntityType(class_1297 entity) {
        if (entity instanceof MartNPCEntity) return "kantonpcs:mart_npc";
        if (entity instanceof TraderNPCEntity) return "kantonpcs:trader_npc";
        if (entity instanceof MoveTutorNPCEntity) return "kantonpcs:movetutor_npc";
        if (entity instanceof DialogNPCEntity) return "kantonpcs:dialog_npc";
        if (entity instanceof RivalNPCEntity) return "kantonpcs:rival_npc";
        return "kantonpcs:battle_npc";
    }

    /**
     * Writes the NPC's own NBT, plus its stored teams for rival NPCs.
     */
    private static void writeFullNbt(class_1297 entity, class_2487 full, class_3218 serverWorld) {
        if (entity instanceof MartNPCEntity mart) {
            mart.writeCustomDataToNbt(full, serverWorld.method_30349());
        } else if (entity instanceof TraderNPCEntity trader) {
            trader.writeCustomDataToNbt(full, serverWorld.method_30349());
        } else if (entity instanceof MoveTutorNPCEntity tutor) {
            tutor.writeCustomDataToNbt(full, serverWorld.method_30349());
        } else if (entity instanceof DialogNPCEntity dialog) {
            dialog.writeCustomDataToNbt(full, serverWorld.method_30349());
        } else if (entity instanceof RivalNPCEntity rival) {
            rival.writeCustomDataToNbt(full, serverWorld.method_30349());
            // Rival teams come from RivalNpcTeamsStorage by the rival's UUID and are added as
            // RivalTeams; any failure is ignored and the preset is kept without them.
            try {
                MinecraftServer server = serverWorld.method_8503();
                if (server != null) {
                    var storage = RivalNpcTeamsStorage.get(server);
                    var teams = storage.getOrCreate(rival.method_5667());
                    full.method_10566("RivalTeams", RivalNpcTeamsStorage.toNbt(teams));
                }
            } catch (Throwable ignored) {}
        } else if (entity instanceof BattleNPCEntity battle) {
            battle.writeCustomDataToNbt(full, serverWorld.method_30349());
        }
    }
}
