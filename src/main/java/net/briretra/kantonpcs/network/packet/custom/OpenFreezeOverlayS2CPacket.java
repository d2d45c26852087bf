/*
 * Defines an empty server-to-client payload whose arrival alone tells one player's client to open
 * the freeze overlay. register must add ID and CODEC to Fabric's play payload registry before send
 * is called, and send builds a new record on each call.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: open the freeze overlay.
 */
public record OpenFreezeOverlayS2CPacket() implements class_8710 {

    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "open_freeze_overlay");
    public static final class_8710.class_9154<OpenFreezeOverlayS2CPacket> ID = new class_8710.class_9154(PACKET_ID);

    // Empty payload codec
    public static final class_9139<class_9129, OpenFreezeOverlayS2CPacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> write(packet, buf),
                    buf -> read(buf)
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player) {
        ServerPlayNetworking.send(player, new OpenFreezeOverlayS2CPacket());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Nothing is read, so every received packet yields an equal empty record, matching a write
     * that puts nothing in the buffer.
     */
    private static OpenFreezeOverlayS2CPacket read(class_9129 buf) {
        return new OpenFreezeOverlayS2CPacket();
    }

    private static void write(OpenFreezeOverlayS2CPacket packet, class_9129 buf) {
        // Empty payload; nothing to write
    }
}
