/*
 * Sends a trader NPC's UUID and a class_2487 to one player under
 * kantonpcs:sync_trader_npc_data_s2c_legacy. It sits beside the non-legacy trader sync packet,
 * which has the same fields. The codec writes npcUuid then npcData and reads them in that order.
 * Registration is attempted both when the class loads and again in register().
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

public record SyncTraderNPCDataLegacyS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_8710.class_9154<SyncTraderNPCDataLegacyS2CPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_trader_npc_data_s2c_legacy"));

    public static final class_9139<class_9129, SyncTraderNPCDataLegacyS2CPacket> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        buf.method_10797(value.npcUuid);
                        buf.method_10794(value.npcData);
                    },
                    buf -> new SyncTraderNPCDataLegacyS2CPacket(buf.method_10790(), buf.method_10798())
            );

    static {
        // Only IllegalArgumentException is caught here, so any other registration failure still
        // escapes the static initializer.
        try { PayloadTypeRegistry.playS2C().register(ID, CODEC); } catch (IllegalArgumentException ignored) {}
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void send(class_3222 player, UUID npcUuid, class_2487 npcData) {
        ServerPlayNetworking.send(player, new SyncTraderNPCDataLegacyS2CPacket(npcUuid, npcData));
    }

    public static void register() {
        // Calling this method loads the class first, so the static block has already tried to
        // register the type. Any IllegalArgumentException from this repeated registration is
        // swallowed.
        try { PayloadTypeRegistry.playS2C().register(ID, CODEC); } catch (IllegalArgumentException ignored) {}
    }
}
