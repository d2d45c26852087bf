/*
 * Server-to-client payload that carries an NPC's UUID and a class_2487 value to a single player.
 * send wraps both in a record and hands it to ServerPlayNetworking. Building that record loads the
 * class, so the static block has already registered the codec for S2C by the time the first send
 * runs.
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

public record ApplyNpcDataS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_8710.class_9154<ApplyNpcDataS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "apply_npc_data_s2c"));
    /**
     * The encoder writes the UUID and then the class_2487 value, and the decoder reads them back
     * in the same order; changing one side alone would misread the buffer.
     */
    public static final class_9139<class_9129, ApplyNpcDataS2CPacket> CODEC = class_9139.method_56438(
        (value, buf) -> {
            buf.method_10797(value.npcUuid);
            buf.method_10794(value.npcData);
        },
        buf -> new ApplyNpcDataS2CPacket(buf.method_10790(), buf.method_10798())
    );
    static {
        // Any Throwable from registration, for example a repeated registration of ID, is
        // discarded, so class initialisation never fails here.
        try {
            PayloadTypeRegistry.playS2C().register(ID, CODEC);
        } catch (Throwable ignored) {}
    }
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
    public static void send(class_3222 player, UUID npcUuid, class_2487 npcData) {
        ServerPlayNetworking.send(player, new ApplyNpcDataS2CPacket(npcUuid, npcData));
    }
}
