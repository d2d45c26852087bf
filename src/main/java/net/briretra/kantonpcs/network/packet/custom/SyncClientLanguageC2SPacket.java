/*
 * Lets a client report its language code so the server can store it under the player's UUID. The
 * codec writes and reads the code as a string capped at 64 characters. registerType() adds the
 * payload type to the client-to-server registry, and registerReceiver() attaches the server
 * handler that passes the UUID and code to PlayerLanguageStorage.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncClientLanguageC2SPacket(String languageCode) implements class_8710 {

    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "sync_client_language");
    public static final class_8710.class_9154<SyncClientLanguageC2SPacket> ID =
            new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, SyncClientLanguageC2SPacket> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> {
                        // This limit matches the 64 on the read side. A longer code fails when it
                        // is written and is not cut short.
                        buf.method_10788(pkt.languageCode(), 64);
                    },
                    (buf) -> {
                        // Reading fails for a string longer than 64, so the receiver never sees an
                        // oversized code.
                        String lang = buf.method_10800(64);
                        return new SyncClientLanguageC2SPacket(lang);
                    }
            );

    /** Registers the payload type for C2S. */
    public static void registerType() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }

    /** SERVER: registers the receiver that consumes the payload. */
    public static void registerReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            SyncClientLanguageC2SPacket packet = payload;
            class_3222 player = context.player();

            // Any Exception from storage is logged with the player's profile name and the error
            // message. The packet is then dropped and nothing is sent back to the client.
            try {
                PlayerLanguageStorage.setLanguage(player.method_5667(), packet.languageCode());
            } catch (Exception e) {
                KantoNpcs.LOGGER.warn("Failed to store language for {}: {}",
                        player.method_7334().getName(), e.getMessage());
            }
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
