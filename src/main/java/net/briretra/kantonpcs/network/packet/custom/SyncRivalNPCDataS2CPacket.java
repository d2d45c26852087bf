/*
 * Carries a rival NPC's UUID and a class_2487 of its data from the server to one player. The codec
 * writes npcUuid and then npcData, and the decoder reads them back in that same order. Nothing in
 * the class registers the type automatically, so register() must run before send() is used. The
 * trader packets beside it register themselves instead.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncRivalNPCDataS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "sync_rival_npc_data");

    public static final class_8710.class_9154<SyncRivalNPCDataS2CPacket> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * Built with method_56437. Its encoder lambda takes the buffer first and the packet second,
     * the reverse of the method_56438 codecs in the trader packets.
     */
    public static final class_9139<class_9129, SyncRivalNPCDataS2CPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10797(packet.npcUuid());
                        buf.method_10794(packet.npcData());
                    },
                    buf -> {
                        UUID uuid = buf.method_10790();
                        class_2487 data = buf.method_10798();
                        return new SyncRivalNPCDataS2CPacket(uuid, data);
                    }
            );

    /**
     * The call is not wrapped in a try block, so any exception from a repeated registration
     * reaches the caller.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void send(class_3222 player, UUID npcUuid, class_2487 npcData) {
        ServerPlayNetworking.send(player, new SyncRivalNPCDataS2CPacket(npcUuid, npcData));
    }
}
