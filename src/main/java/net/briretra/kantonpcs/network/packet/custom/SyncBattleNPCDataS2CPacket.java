/*
 * Carries a battle NPC's UUID and an NBT compound from the server to one player. The codec writes
 * the UUID and then the compound, and reads them back in that order. register() adds the type to
 * the server-to-client registry and has to run before send() can encode the payload.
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

public record SyncBattleNPCDataS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "sync_battle_npc_data");

    /**
     * The encoder and decoder must keep the same field order, UUID first and then compound, or
     * every packet is misread.
     */
    public static final class_9139<class_9129, SyncBattleNPCDataS2CPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10797(packet.npcUuid());   // class_2540 => method_10797
                        buf.method_10794(packet.npcData());   // class_2540 => method_10794
                    },
                    (buf) -> {
                        UUID uuid = buf.method_10790();      // class_2540 => method_10790()
                        // The decoded compound is passed on exactly as read, with no
                        // empty-compound substitution.
                        class_2487 data = buf.method_10798();    // class_2540 => method_10798()
                        return new SyncBattleNPCDataS2CPacket(uuid, data);
                    }
            );

    public static final class_8710.class_9154<SyncBattleNPCDataS2CPacket> ID =
            new class_8710.class_9154(PACKET_ID);

    /** Registers the codec for the S2C direction */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {   // class_8710 => method_56479
        return ID;
    }

    /** SERVER: convenience sender */
    public static void send(class_3222 player, UUID npcUuid, class_2487 npcData) {
        // Only the given player receives the packet.
        ServerPlayNetworking.send(player, new SyncBattleNPCDataS2CPacket(npcUuid, npcData));
    }
}
