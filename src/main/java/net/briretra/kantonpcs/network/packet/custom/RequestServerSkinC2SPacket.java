/*
 * Lets a client ask the server for one NPC skin, identified by an id path and a SHA-256 string. On
 * the server thread both values go to ServerNpcSkinSync.sendSkinDataIfValid, which decides whether
 * to reply and what to send.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.briretra.kantonpcs.util.ServerNpcSkinSync;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestServerSkinC2SPacket(String idPath, String sha256) implements class_8710 {
    public static final class_2960 PACKET_ID =
            class_2960.method_60655("kantonpcs", "request_server_skin");

    public static final class_8710.class_9154<RequestServerSkinC2SPacket> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * Encodes idPath, then sha256. Java evaluates constructor arguments left to right, so the
     * first string read lands in idPath and the order must match the encoder.
     */
    public static final class_9139<class_9129, RequestServerSkinC2SPacket> CODEC =
            class_9139.method_56437(
                    (class_9129 buf, RequestServerSkinC2SPacket pkt) -> { buf.method_10814(pkt.idPath); buf.method_10814(pkt.sha256); },
                    buf -> new RequestServerSkinC2SPacket(buf.method_19772(), buf.method_19772())
            );

    /**
     * Registers the payload type, then the server receiver. Neither call is guarded, so a
     * registration error reaches the caller.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) ->
                ctx.server().execute(() ->
                        ServerNpcSkinSync.sendSkinDataIfValid(ctx.player(), pkt.idPath(), pkt.sha256())
                )
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
