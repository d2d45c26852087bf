/*
 * Field-less server-to-client payload that tells one player's client to close the freeze overlay.
 * FreezeOverlayTimeoutC2SPacket sends it after unfreezing the player. The codec is registered only
 * in register, not in a static block, so register has to run before any send.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CloseFreezeOverlayS2CPacket() implements class_8710 {
    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "close_freeze_overlay");
    public static final class_8710.class_9154<CloseFreezeOverlayS2CPacket> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * The payload has no fields, so the encoder writes nothing and the decoder simply builds a
     * fresh instance.
     */
    public static final class_9139<class_9129, CloseFreezeOverlayS2CPacket> CODEC = class_9139.method_56438(
        (value, buf) -> {},
        buf -> new CloseFreezeOverlayS2CPacket()
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player) {
        ServerPlayNetworking.send(player, new CloseFreezeOverlayS2CPacket());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
