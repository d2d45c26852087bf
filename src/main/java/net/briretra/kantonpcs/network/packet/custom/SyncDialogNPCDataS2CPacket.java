/*
 * Sends a dialog NPC's UUID and NBT data from the server to one player under its own identifier,
 * separate from the client-to-server sync packet's. The codec writes the UUID and then the
 * compound, and decodes them in the same order. register() adds the type to the server-to-client
 * registry and has to run before send() can encode the payload.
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

public record SyncDialogNPCDataS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_8710.class_9154<SyncDialogNPCDataS2CPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "sync_dialog_npc_data_s2c"));

    /**
     * Unlike the client-to-server decoder, this one passes a missing compound through and does not
     * substitute an empty one.
     */
    public static final class_9139<class_9129, SyncDialogNPCDataS2CPacket> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        buf.method_10797(value.npcUuid());
                        buf.method_10794(value.npcData());
                    },
                    (buf) -> new SyncDialogNPCDataS2CPacket(buf.method_10790(), buf.method_10798())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { // id()
        return ID;
    }

    public static void send(class_3222 player, UUID npcUuid, class_2487 npcData) {
        ServerPlayNetworking.send(player, new SyncDialogNPCDataS2CPacket(npcUuid, npcData)); // send()
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }
}
