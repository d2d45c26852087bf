/*
 * Tells a client whether an NPC, identified by its integer entity id, is sitting; the payload
 * holds only the id and a boolean.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncNpcSittingPoseS2CPacket(int entityId, boolean sitting) implements class_8710 {

    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "sync_npc_sitting_pose");
    public static final class_8710.class_9154<SyncNpcSittingPoseS2CPacket> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * The encoder writes the id and then the boolean, and the decoder reads them back in that
     * order. Reordering either side alone would misread the stream.
     */
    public static final class_9139<class_9129, SyncNpcSittingPoseS2CPacket> CODEC =
            class_9139.method_56437(
                    (class_9129 buf, SyncNpcSittingPoseS2CPacket pkt) -> {
                        buf.method_10804(pkt.entityId());
                        buf.method_52964(pkt.sitting());
                    },
                    (class_9129 buf) -> new SyncNpcSittingPoseS2CPacket(
                            buf.method_10816(),
                            buf.readBoolean()
                    )
            );

    public static void register() {
        // Unlike the home-yaw packet, no flag guards this call, so each call reaches the registry
        // again.
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player, int entityId, boolean sitting) {
        ServerPlayNetworking.send(player, new SyncNpcSittingPoseS2CPacket(entityId, sitting));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
