/*
 * Defines a client-to-server payload that carries an NPC UUID and a party slot index. Its codec is
 * registered for play-phase client-to-server traffic when the class loads. register() installs a
 * server receiver that asks the matching MoveTutorNPCEntity to teach its configured move to that
 * slot and logs the result.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
public record AttemptTeachTutorMoveC2SPacket(UUID npcUuid, int partyIndex) implements class_8710 {
    /**
     * Payload type key in the "kantonpcs" namespace, shared by codec registration, the receiver
     * and method_56479.
     */
    public static final class_8710.class_9154<AttemptTeachTutorMoveC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "attempt_teach_tutor_move_c2s"));

    public static final class_9139<class_9129, AttemptTeachTutorMoveC2SPacket> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        // The UUID is written before the index, and the decoder reads them back in
                        // that same order, so changing one side alone would misread every packet.
                        buf.method_10797(value.npcUuid);
                        buf.method_10804(value.partyIndex);
                    },
                    (buf) -> new AttemptTeachTutorMoveC2SPacket(buf.method_10790(), buf.method_10816())
            );

    static {
        // Runs once when the class is loaded; any Throwable from registration is discarded so that
        // class loading does not fail.
        try {
            PayloadTypeRegistry.playC2S().register(ID, CODEC);
        } catch (Throwable ignored) {}
    }

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(AttemptTeachTutorMoveC2SPacket.ID, (payload, context) -> {
            AttemptTeachTutorMoveC2SPacket packet = payload;
            class_3222 player = context.player();

            // The player is captured in the networking callback, but the entity lookup and the
            // teach attempt are queued onto the server with execute.
            context.server().execute(() -> {
                class_1297 entity = player.method_51469().method_14190(packet.npcUuid());
                // A UUID that resolves to nothing or to another entity type only logs a message,
                // and no reply is sent back.
                if (entity instanceof MoveTutorNPCEntity npc) {
                    boolean ok = npc.tryTeachConfiguredMove(player, packet.partyIndex());
                    try { KantoNpcs.LOGGER.info(String.format("[Tutor] slot=%d move=%s ok=%s", packet.partyIndex(), npc.getTutorMoveId(), ok)); } catch (Throwable ignored) {}
                } else {
                    try { KantoNpcs.LOGGER.info("[KantoNPCs] Tutor NPC not found for UUID: " + packet.npcUuid()); } catch (Throwable ignored) {}
                }
            });
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
