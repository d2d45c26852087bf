/*
 * Sends a Mart NPC's UUID and NBT snapshot from the server to one player; the Mart C2S handler
 * uses it to reply after applying an edit. The codec pairs write with the buffer constructor,
 * which reads the UUID and then the compound in the same order write puts them. Changing one side
 * means changing the other, and register must have run before send is called.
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

/**
 * S2C payload: server -> player, carrying the updated NBT for the Mart NPC.
 */
public record SyncMartNPCDataS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_8710.class_9154<SyncMartNPCDataS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_martnpc_data_s2c"));

    /**
     * In this factory the writer comes first and the reader second, and the writer receives the
     * packet before the buffer.
     */
    public static final class_9139<class_9129, SyncMartNPCDataS2CPacket> CODEC =
            class_8710.method_56484(SyncMartNPCDataS2CPacket::write, SyncMartNPCDataS2CPacket::new);

    public SyncMartNPCDataS2CPacket(class_9129 buf) {
        this(buf.method_10790(), buf.method_10798());
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    private static void write(SyncMartNPCDataS2CPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid());
        buf.method_10794(pkt.npcData());
    }

    public static void send(class_3222 player, UUID npcUuid, class_2487 nbt) {
        ServerPlayNetworking.send(player, new SyncMartNPCDataS2CPacket(npcUuid, nbt));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
