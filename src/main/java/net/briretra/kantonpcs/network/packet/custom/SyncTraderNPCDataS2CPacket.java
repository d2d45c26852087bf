/*
 * Carries a trader NPC's UUID and a class_2487 to one player under
 * kantonpcs:sync_trader_npc_data_s2c. The type registers itself when the class is first
 * initialised. Because send() is a static method of this class, the static block has run before
 * ServerPlayNetworking receives the packet.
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

public record SyncTraderNPCDataS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_8710.class_9154<SyncTraderNPCDataS2CPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_trader_npc_data_s2c"));

    /**
     * Field order is npcUuid then npcData on both sides. Changing one lambda without the other
     * breaks decoding.
     */
    public static final class_9139<class_9129, SyncTraderNPCDataS2CPacket> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        buf.method_10797(value.npcUuid);
                        buf.method_10794(value.npcData);
                    },
                    buf -> new SyncTraderNPCDataS2CPacket(buf.method_10790(), buf.method_10798())
            );

    static {
        // Every Throwable is caught, so a duplicate registration from elsewhere cannot stop the
        // class from loading.
        try { PayloadTypeRegistry.playS2C().register(ID, CODEC); } catch (Throwable ignored) {}
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void send(class_3222 player, UUID npcUuid, class_2487 npcData) {
        ServerPlayNetworking.send(player, new SyncTraderNPCDataS2CPacket(npcUuid, npcData));
    }
}
