/*
 * Tracks players fighting NPC trainers and ends the battle once a player leaves the trainer's
 * dimension or strays more than 32 blocks from the NPC's recorded position. Callers register the
 * tick handler once, call watch when a battle starts and unwatch when it ends. The server-tick
 * handler scans the shared WATCHED map every tenth tick. It first asks BattleUtils for a forfeit,
 * then marks the entry as triggered and force-stops the battle if it is still running 100 ticks
 * later.
 */
package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.briretra.kantonpcs.KantoNpcs;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class NpcBattleDistanceForfeitGuard {
    /**
     * Kept squared (32 × 32 = 1024) so it can be compared with a squared distance without taking a
     * root.
     */
    private static final double TRAINER_BATTLE_FORFEIT_DISTANCE_SQ = 32.0D * 32.0D;
    private static final int CHECK_INTERVAL_TICKS = 10;
    private static final int FORCE_STOP_AFTER_TRIGGER_TICKS = 100;

    private static final Map<UUID, WatchedBattle> WATCHED = new ConcurrentHashMap<>();
    private static int tickCounter = 0;
    /**
     * Guards register so that repeated calls do not attach a second tick listener.
     */
    private static boolean registered = false;

    private NpcBattleDistanceForfeitGuard() {}

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(NpcBattleDistanceForfeitGuard::onEndServerTick);
    }

    /**
     * Keyed by player UUID, so a new watch replaces any earlier entry and resets its triggered
     * state. The dimension stored is the player's at call time, not the NPC's.
     */
    public static void watch(class_3222 player, UUID npcUuid, class_243 npcPos, String trainerName) {
        if (player == null || npcUuid == null || npcPos == null) {
            return;
        }
        WATCHED.put(player.method_5667(), new WatchedBattle(
                player.method_5667(),
                npcUuid,
                player.method_37908().method_27983(),
                npcPos,
                trainerName == null || trainerName.isBlank() ? "the trainer" : trainerName,
                false,
                0L
        ));
    }

    public static void unwatch(class_3222 player) {
        if (player != null) {
            WATCHED.remove(player.method_5667());
        }
    }
    public static void unwatch(UUID playerUuid) {
        if (playerUuid != null) {
            WATCHED.remove(playerUuid);
        }
    }
    private static void onEndServerTick(MinecraftServer server) {
        if (WATCHED.isEmpty()) {
            return;
        }

        // The counter only advances while something is watched, so the first check after an idle
        // period waits a full ten ticks.
        tickCounter++;
        if (tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        long now = server.method_30002().method_8510();

        for (var entry : WATCHED.entrySet()) {
            UUID playerUuid = entry.getKey();
            WatchedBattle watched = entry.getValue();

            class_3222 player = server.method_3760().method_14602(watched.playerUuid());
            if (player == null || player.method_31481() || !player.method_5805()) {
                // Two-argument remove deletes only if the map still holds this same record, so a
                // newer watch for the player made meanwhile survives. The concurrent map also
                // allows removal and put during this entrySet iteration.
                WATCHED.remove(playerUuid, watched);
                continue;
            }

            PokemonBattle battle = BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player);
            // No battle for the player means it already ended, so the entry is dropped.
            if (battle == null) {
                WATCHED.remove(playerUuid, watched);
                continue;
            }

            // A forfeit was already requested; stop the battle if it is still running after the grace period.
            if (watched.triggered()) {
                // With a trigger at world time 5000, the stop happens on the first check where now
                // is at least 5100. Because checks are spaced ten ticks apart, it can land a
                // little later.
                if (now - watched.triggeredAtTick() >= FORCE_STOP_AFTER_TRIGGER_TICKS) {
                    try {
                        KantoNpcs.LOGGER.warn(
                                "Force-stopping stale NPC battle for player {} after distance forfeit timeout.",
                                player.method_5477().getString()
                        );
                        battle.stop();
                    } catch (Throwable t) {
                        KantoNpcs.LOGGER.warn(
                                "Failed to force-stop stale NPC battle for player {}: {}",
                                player.method_5477().getString(),
                                t.toString()
                        );
                    }
                    WATCHED.remove(playerUuid, watched);
                }
                continue;
            }

            if (!shouldForfeit(player, watched)) {
                continue;
            }

            boolean forfeitRequested = BattleUtils.forcePlayerForfeit(player, watched.trainerName());
            // A false result means no forfeit could be requested, so the player is told directly
            // and the battle is stopped here instead of waiting out the grace period.
            if (!forfeitRequested) {
                try {
                    player.method_7353(class_2561.method_43470(
                            "You moved too far from " + watched.trainerName() + " and forfeited the battle."
                    ), false);
                    battle.stop();
                } catch (Throwable t) {
                    KantoNpcs.LOGGER.warn(
                            "Failed fallback distance stop for player {}: {}",
                            player.method_5477().getString(),
                            t.toString()
                    );
                }
                WATCHED.remove(playerUuid, watched);
                continue;
            }

            // The record is immutable, so a copy with triggered set and the current time replaces
            // it. The entry stays watched until the battle disappears or the grace period runs
            // out.
            WATCHED.put(playerUuid, new WatchedBattle(
                    watched.playerUuid(),
                    watched.npcUuid(),
                    watched.worldKey(),
                    watched.npcPos(),
                    watched.trainerName(),
                    true,
                    now
            ));
        }
    }

    private static boolean shouldForfeit(class_3222 player, WatchedBattle watched) {
        if (player == null || player.method_31481() || !player.method_5805()) {
            return true;
        }

        class_5321<class_1937> playerWorld = player.method_37908().method_27983();
        // Being in another dimension counts as too far, whatever the coordinates.
        if (!playerWorld.equals(watched.worldKey())) {
            return true;
        }

        // A player 33 blocks away on one axis gives 1089, which exceeds 1024 and forfeits. At
        // exactly 32 blocks the result is 1024, which does not.
        return player.method_19538().method_1025(watched.npcPos()) > TRAINER_BATTLE_FORFEIT_DISTANCE_SQ;
    }

    private record WatchedBattle(
            UUID playerUuid,
            UUID npcUuid,
            class_5321<class_1937> worldKey,
            class_243 npcPos,
            String trainerName,
            boolean triggered,
            long triggeredAtTick
    ) {
    }
}
