/*
 * Implements a preset tool that, when an admin player uses it on a block on the server, spawns an
 * NPC one block above the clicked block from data stored on the stack. The entity type comes from
 * a PresetEntityType string in the stack's custom data. The stored compound, minus position and
 * rotation keys, is loaded into the entity first, and then the BattleNPCConfig component is
 * overlaid. Position, yaw and home anchors are then set so the NPC faces back toward the player.
 * The constructor registers the entity-use and sitting-sync handlers, and the tooltip shows the
 * preset's name or a label for its type.
 */
package net.briretra.kantonpcs.item.custom;

import java.util.List;

import net.briretra.kantonpcs.entity.KEntities;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.BattleNPCConfig;
import net.briretra.kantonpcs.events.BattleNPCSittingSync;
import net.briretra.kantonpcs.events.NPCPresetUseEntityHandler;
import net.briretra.kantonpcs.item.components.KComponents;
import net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage;
import net.briretra.kantonpcs.util.KPermissions;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class NPCPresetItem extends class_1792 {
    public NPCPresetItem(class_1792.class_1793 settings) { 
        super(settings); 
        // Runs at construction, so both handlers are in place as soon as KItems creates this item.
        NPCPresetUseEntityHandler.ensureRegistered(); // Register use entity handler
        BattleNPCSittingSync.ensureRegistered(); // Register sitting state sync
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        // On the client it returns at once; everything below runs only on the server, which is
        // what makes the cast to the server world valid.
        if (world.field_9236) return class_1269.field_5812;
        class_3218 serverWorld = (class_3218) world;

        class_1657 player = context.method_8036();
        class_1799 stack = context.method_8041();

        // A null player also fails this instanceof check, so non-server players get a failing
        // result before any spawning.
        if (!(player instanceof class_3222)) return class_1269.field_5814;
        if (!KPermissions.requireAdmin((class_3222) player)) return class_1269.field_5814;

        // A stack without the preset component fails with an action-bar message instead of
        // spawning a default NPC.
        if (!stack.method_57826(KComponents.NPC_PRESET)) {
            if (player != null) player.method_7353(class_2561.method_43470("Item has no saved preset.").method_27692(class_124.field_1061), true);
            return class_1269.field_5814;
        }

    // The default config is only a fallback; the check above already guarantees the component is
    // present.
    BattleNPCConfig cfg = stack.method_57825(KComponents.NPC_PRESET, new BattleNPCConfig());
    class_9279 custom = stack.method_57824(class_9334.field_49628);

        try {
            // The NPC goes on the block above the clicked one, centered horizontally: clicking
            // block (10, 64, -3) gives base (10, 65, -3) and spawnPos (10.5, 65, -2.5).
            class_2338 base = context.method_8037().method_10084();
            class_243 spawnPos = new class_243(base.method_10263() + 0.5, base.method_10264(), base.method_10260() + 0.5);

            float faceYaw;
            if (player != null) {
                // Takes the opposite of the player's horizontal facing so the NPC looks back at
                // the player. A player facing north, for example, produces a south-facing NPC
                // whose yaw is south's rotation.
                class_2350 facing = player.method_5735().method_10153();
                faceYaw = facing.method_10144();
            } else {
                faceYaw = class_2350.field_11035.method_10144();
            }

            // Determine desired entity type from custom data, default to battle NPC
            String presetType = null;
            // If the custom data or the key is missing, presetType stays null, and the type
            // selection below falls through to the battle NPC.
            if (custom != null && custom.method_57463() != null && custom.method_57463().method_10545("PresetEntityType")) {
                presetType = custom.method_57463().method_10558("PresetEntityType");
            }
            // Starts from the stored custom data, or from an empty compound when the stack has
            // none; this compound is the one loaded into the entity and read for rival teams.
            final class_2487 full = (custom != null) ? custom.method_57461() : new class_2487();
            // Remove any pose/rotation data that could override facing
            full.method_10551("Pos");
            full.method_10551("Rotation");
            full.method_10551("yaw");
            full.method_10551("Yaw");
            full.method_10551("headYaw");
            full.method_10551("HeadYaw");
            full.method_10551("bodyYaw");
            full.method_10551("BodyYaw");
            full.method_10551("prevYaw");
            full.method_10551("prevHeadYaw");
            full.method_10551("prevBodyYaw");
            // Do not carry saved home orientation from the stored preset
            full.method_10551("HomeYaw");
            full.method_10551("homeYaw");
            // Any unrecognized or absent type string, including kantonpcs:battle_npc, leaves the
            // battle NPC type.
            class_1299<? extends class_1297> type = KEntities.BATTLE_NPC;
            if ("kantonpcs:dialog_npc".equals(presetType)) {
                type = KEntities.DIALOG_NPC;
            } else if ("kantonpcs:trader_npc".equals(presetType)) {
                type = KEntities.TRADER_NPC;
            } else if ("kantonpcs:movetutor_npc".equals(presetType)) {
                type = KEntities.MOVE_TUTOR_NPC;
            } else if ("kantonpcs:mart_npc".equals(presetType)) {
                type = KEntities.MART_NPC;
            } else if ("kantonpcs:rival_npc".equals(presetType)) {
                type = KEntities.RIVAL_NPC;
            }

            // The initializer runs on the new entity before it is added to the world, so stored
            // data, config and facing are in place when it first appears; a null result is handled
            // below.
            class_1297 ent = type.method_5899(serverWorld, spawned -> {
                // Apply full NBT first
                if (spawned instanceof net.briretra.kantonpcs.entity.custom.BattleNPCEntity b) {
                    b.method_5749(full);
                } else if (spawned instanceof net.briretra.kantonpcs.entity.custom.RivalNPCEntity r) {
                    r.method_5749(full);
                } else if (spawned instanceof net.briretra.kantonpcs.entity.custom.DialogNPCEntity d) {
                    d.method_5749(full);
                } else if (spawned instanceof net.briretra.kantonpcs.entity.custom.MartNPCEntity m) {
                    m.method_5749(full);
                }

                // Then apply the config overlay
                if (spawned instanceof BattleNPCEntity battleNpc) {
                    battleNpc.readFromConfig(cfg);
                } else if (spawned instanceof RivalNPCEntity rivalNpc) {
                    rivalNpc.readFromConfig(cfg);
                } else if (spawned instanceof DialogNPCEntity dialogNpc) {
                    dialogNpc.readFromConfig(cfg);
                }
                // Tag this entity as freshly initialized for facing setup
                spawned.method_5780("kantonpcs_init_facing");
                // Initialize orientation before persistence happens
                if (spawned instanceof class_1309 livingPre) {
                    // Set all yaw components to the chosen facing
                    livingPre.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, faceYaw, 0.0f);
                    // Current and previous values of yaw, head yaw and body yaw are all set to the
                    // same angle, so no interpolation starts from an older angle.
                    livingPre.method_36456(faceYaw);
                    livingPre.field_5982 = faceYaw;
                    livingPre.method_5847(faceYaw);
                    livingPre.field_6259 = faceYaw;
                    // Body yaw and previous body yaw as well
                    livingPre.method_5636(faceYaw);
                    livingPre.field_6220 = faceYaw;
                } else {
                    spawned.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, faceYaw, 0.0f);
                    spawned.field_5982 = faceYaw;
                }
                // Set home anchors before persistence
                try { spawned.getClass().getMethod("setHomePos", class_2338.class).invoke(spawned, base); } catch (Exception ignore) {}
                try { spawned.getClass().getMethod("setHomeYaw", float.class).invoke(spawned, faceYaw); } catch (Exception ignore) {}
                // Reset mob AI state after setup
                if (spawned instanceof class_1308 mob) {
                    mob.method_5971();
                }
            }, base, class_3730.field_16465, true, false);

            // The spawn call can return null, which is reported to the player as a failed use.
            if (ent == null) {
                if (player != null) player.method_7353(class_2561.method_43470("Failed to create NPC entity.").method_27692(class_124.field_1061), true);
                return class_1269.field_5814;
            }

            // Reapplies the position, the yaw and a pitch of 0 to the spawned entity, repeating
            // the values set in the initializer.
            ent.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, faceYaw, 0.0f);
            ent.method_36456(faceYaw);
            ent.method_36457(0.0f);
            // Set home anchors again on the spawned entity
            try { ent.getClass().getMethod("setHomePos", class_2338.class).invoke(ent, base); } catch (Exception ignore) {}
            try { ent.getClass().getMethod("setHomeYaw", float.class).invoke(ent, faceYaw); } catch (Exception ignore) {}
            // Restore saved team selection for rival NPCs if applicable
            if (ent instanceof net.briretra.kantonpcs.entity.custom.RivalNPCEntity rival) {
                // Teams saved under RivalTeams are decoded, deep-copied and stored under the new
                // NPC's UUID, then flushed. Any exception is swallowed, so the spawn still
                // succeeds but without restored teams.
                if (full.method_10545("RivalTeams")) {
                    try {
                        MinecraftServer server = serverWorld.method_8503();
                        if (server != null) {
                            RivalNpcTeamsStorage storage = RivalNpcTeamsStorage.get(server);
                            RivalNpcTeamsStorage.Teams teams = RivalNpcTeamsStorage.fromNbt(full.method_10562("RivalTeams"));
                            storage.put(rival.method_5667(), RivalNpcTeamsStorage.deepCopy(teams));
                            storage.flush();
                        }
                    } catch (Exception ignore) {}
                }
            }
            if (ent instanceof class_1309 living) {
                living.method_5847(faceYaw);
                living.method_5636(faceYaw);
                living.field_6037 = true;
            }

            // Players in creative mode keep the item; everyone else uses up one from the stack.
            if (player != null && !player.method_31549().field_7477) stack.method_7934(1);

            return class_1269.field_21466;
        } catch (Exception e) {
            if (player != null) player.method_7353(class_2561.method_43470("Failed to apply preset: " + e.getMessage()).method_27692(class_124.field_1061), true);
            e.printStackTrace();
            return class_1269.field_5814;
        }
    }

    /**
     * Takes atan2 of the horizontal offset to the player, subtracts 90 and wraps the result. A
     * player 1 block south (dx 0, dz 1) gives 90 - 90 = 0, and a player 1 block east (dx 1, dz 0)
     * gives 0 - 90 = -90.
     */
    private static float computeYawFacingPlayer(class_243 npcPos, class_1657 player) {
        class_243 pp = player.method_19538();
        double dx = pp.field_1352 - npcPos.field_1352;
        double dz = pp.field_1350 - npcPos.field_1350;
        // Compute yaw so the model front faces the player, with a -90 degree offset
        float rawYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        return class_3532.method_15393(rawYaw);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // The label is chosen in this order: the config's NPC name if it is non-empty, then a
        // label based on PresetEntityType, then plain "NPC".
        if (stack.method_57826(KComponents.NPC_PRESET)) {
            BattleNPCConfig c = stack.method_57824(KComponents.NPC_PRESET);
            String name;
            if (c.getNpcName() != null && !c.getNpcName().isEmpty()) {
                name = c.getNpcName();
            } else {
                class_9279 cd = stack.method_57824(class_9334.field_49628);
                String presetType = null;
                if (cd != null && cd.method_57463() != null && cd.method_57463().method_10545("PresetEntityType")) {
                    presetType = cd.method_57463().method_10558("PresetEntityType");
                }
                if ("kantonpcs:dialog_npc".equals(presetType)) {
                    name = "Dialog NPC";
                } else if ("kantonpcs:rival_npc".equals(presetType)) {
                    name = "Rival NPC";
                } else if ("kantonpcs:battle_npc".equals(presetType)) {
                    name = "Battle NPC";
                } else if ("kantonpcs:trader_npc".equals(presetType)) {
                    name = "Trader NPC";
                } else if ("kantonpcs:movetutor_npc".equals(presetType)) {
                    name = "Move Tutor NPC";
                } else if ("kantonpcs:mart_npc".equals(presetType)) {
                    name = "Mart NPC";
                } else {
                    name = "NPC";
                }
            }
            // Appends one line: the "Preset: " prefix with the chosen name appended as a
            // separately styled part.
            tooltip.add(class_2561.method_43470("Preset: ").method_27692(class_124.field_1080).method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054)));
        } else {
            tooltip.add(class_2561.method_43470("No preset saved").method_27692(class_124.field_1061));
        }
    }
}
