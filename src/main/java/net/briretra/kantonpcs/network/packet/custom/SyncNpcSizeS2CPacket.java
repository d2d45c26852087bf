/*
 * Carries an NPC's integer entity id and a float size from the server to one player; send builds
 * the record and hands it to Fabric's networking for that player.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncNpcSizeS2CPacket(int entityId, float size) implements class_8710 {

    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "sync_npc_size");
    public static final class_8710.class_9154<SyncNpcSizeS2CPacket> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * The id is written before the float and read back in that order, and the encoder lambda
     * receives the buffer before the packet.
     */
    public static final class_9139<class_9129, SyncNpcSizeS2CPacket> CODEC =
            class_9139.method_56437(
                    (class_9129 buf, SyncNpcSizeS2CPacket pkt) -> {
                        buf.method_10804(pkt.entityId());
                        buf.method_52941(pkt.size());
                    },
                    (class_9129 buf) -> new SyncNpcSizeS2CPacket(
                            buf.method_10816(),
                            buf.readFloat()
                    )
            );

    public static void register() {
        // This must run before send, because a payload type that was never registered has no codec
        // to encode it.
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player, int entityId, float size) {
        ServerPlayNetworking.send(player, new SyncNpcSizeS2CPacket(entityId, size));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
