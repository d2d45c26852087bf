/*
 * Carries the move a move tutor NPC teaches from an editing client to the server, which stores the
 * trimmed id on the NPC and sends the NPC's full data back on the move tutor sync packet. The
 * handler runs as a server task: it checks the sender's NPC edit permission, looks the NPC up by
 * UUID in the sender's own world, and changes nothing when the check fails or the entity is not a
 * move tutor.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client request to set the move a move tutor NPC teaches.
 */
public record UpdateNpcTutorMoveC2SPacket(UUID npcUuid, String moveId) implements class_8710 {
    public static final class_8710.class_9154<UpdateNpcTutorMoveC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "update_npc_tutor_move"));

    public static final class_9139<class_9129, UpdateNpcTutorMoveC2SPacket> CODEC =
            class_8710.method_56484(
                    (value, buf) -> value.write(buf),
                    UpdateNpcTutorMoveC2SPacket::new
            );

    /**
     * Decoding constructor used by CODEC. It reads the UUID and then the move id, in the order
     * write produces them.
     */
    public UpdateNpcTutorMoveC2SPacket(class_9129 buf) {
        this(buf.method_10790(), buf.method_19772());
    }

    public void write(class_9129 buf) {
        buf.method_10797(npcUuid);
        // A null move id is written as an empty string, so the decoding constructor always reads a
        // string and never yields a null.
        buf.method_10814(moveId == null ? "" : moveId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /** Registers the payload type and then its server receiver. */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        // The payload type is registered before the receiver, the order Fabric's networking
        // expects for a receiver of that type.
        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> handle(pkt, ctx));
    }

    private static void handle(UpdateNpcTutorMoveC2SPacket pkt, ServerPlayNetworking.Context ctx) {
        ctx.server().execute(() -> {
            class_3222 player = ctx.player();
            if (!KPermissions.requireNpcEdit(player)) return;

            class_3218 world = (class_3218) player.method_37908();
            // The lookup searches only the sender's current world, so an NPC in another dimension
            // is not found and the sender gets the not-found message.
            class_1297 e = world.method_14190(pkt.npcUuid());
            if (e instanceof MoveTutorNPCEntity npc) {
                // Trimmed like the editor's own value, so server and client store the same id.
                npc.setTutorMoveId(pkt.moveId() == null ? "" : pkt.moveId().trim());
                try {
                    class_2487 out = new class_2487();
                    npc.writeCustomDataToNbt(out, world.method_30349());
                    // The sync follows the change so the editing client's copy matches the server.
                    // A failure while writing or sending is swallowed, which leaves the new move
                    // stored but the client unsynced.
                    SyncMoveTutorNPCDataS2CPacket.send(player, npc.method_5667(), out);
                } catch (Throwable ignored) {}
            } else {
                player.method_7353(class_2561.method_43470("Move tutor NPC not found.").method_27692(class_124.field_1061), true);
            }
        });
    }
}
