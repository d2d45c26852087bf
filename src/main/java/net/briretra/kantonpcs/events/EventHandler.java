package net.briretra.kantonpcs.events;

import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.UpdateBattleNPCModelS2CPacket;
import net.briretra.kantonpcs.util.ServerNpcSkinSync;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

/**
 * Server-side wiring for NPCs:
 *
 * <ul>
 *   <li>On server start: no-op hook.</li>
 *   <li>On player track start: pushes NPC skins to the new tracker.</li>
 *   <li>On player disconnect: asks every battle and rival NPC that is in
 *       battle or chasing to handle the opponent's disconnect (with a
 *       teleport home when the server is not dedicated).</li>
 * </ul>
 */
public final class EventHandler {

    private EventHandler() {}

    public static void init() {
        // Empty listener: server start has no effect here.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {});

        // When a viewer begins tracking an NPC, push its skin and a model
        // update to that viewer.
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> {
            if (player == null) return;
            if (player.method_37908().field_9236) return;

            if (trackedEntity instanceof BattleNPCEntity npc) {
                ServerNpcSkinSync.offerSkin(player, npc.getNpcSkin());
                UpdateBattleNPCModelS2CPacket.send(player, List.of(
                    new UpdateBattleNPCModelS2CPacket.NpcSkinData(
                        npc.method_5628(), npc.getNpcSkin(), npc.getNpcType()
                    )
                ));
                // Returning here keeps an entity that matches the battle branch from also reaching
                // the rival branch, so at most one skin offer and one packet go out per tracking
                // start.
                return;
            }

            if (trackedEntity instanceof RivalNPCEntity rival) {
                ServerNpcSkinSync.offerSkin(player, rival.getNpcSkin());
                UpdateBattleNPCModelS2CPacket.send(player, List.of(
                    new UpdateBattleNPCModelS2CPacket.NpcSkinData(
                        rival.method_5628(), rival.getNpcSkin(), rival.getNpcType()
                    )
                ));
            }
        });

        // Disconnect cleanup: notify battle and rival NPCs that are in battle or chasing.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 quittingPlayer = handler.field_14140;
            if (quittingPlayer == null) return;

            // Skin state for the quitting player is cleared right away, outside the deferred task
            // below.
            ServerNpcSkinSync.clearPlayer(quittingPlayer);

            // The UUID and the method_3816() result are read now, so the deferred task works from
            // these values rather than from the handler.
            UUID quitting = quittingPlayer.method_5667();
            boolean isDedicated = server.method_3816();

            // The NPC scan is queued with server.execute and then visits every world in turn.
            server.execute(() -> {
                // Only NPCs inside x and z of -30000 to 30000 and y of -64 to 512 are found, and
                // only those in battle or chasing. Anything outside that box gets no disconnect
                // notice.
                server.method_3738().forEach(serverWorld -> {
                    // Bounded AABB scan over the world area.
                    List<BattleNPCEntity> battleNpcs = serverWorld.method_8390(
                        BattleNPCEntity.class,
                        new net.minecraft.class_238(-30000.0, -64.0, -30000.0, 30000.0, 512.0, 30000.0),
                        b -> b.isInBattle() || b.isChasing()
                    );
                    // Each NPC call is wrapped so that one throwing NPC does not stop the rest of
                    // this loop or the rival pass.
                    for (BattleNPCEntity npc : battleNpcs) {
                        try {
                            if (isDedicated) {
                                npc.handleOpponentDisconnect(quitting);
                            } else {
                                npc.handleOpponentDisconnectAndTeleport(quitting);
                            }
                        } catch (Throwable ignored) {}
                    }
                    List<RivalNPCEntity> rivalNpcs = serverWorld.method_8390(
                        RivalNPCEntity.class,
                        new net.minecraft.class_238(-30000.0, -64.0, -30000.0, 30000.0, 512.0, 30000.0),
                        b -> b.isInBattle() || b.isChasing()
                    );
                    for (RivalNPCEntity npc : rivalNpcs) {
                        try {
                            if (isDedicated) {
                                npc.handleOpponentDisconnect(quitting);
                            } else {
                                npc.handleOpponentDisconnectAndTeleport(quitting);
                            }
                        } catch (Throwable ignored) {}
                    }
                });
            });
        });
    }
}
