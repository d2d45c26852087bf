/*
 * Registers the server receiver for SyncClientLanguageC2SPacket, which records the language code a
 * client reports in PlayerLanguageStorage under that player's UUID.
 */
package net.briretra.kantonpcs.network.packet;

import java.util.UUID;

import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.briretra.kantonpcs.network.packet.custom.SyncClientLanguageC2SPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class ServerPacketHandler {

    public static void registerServerPackets() {
        ServerPlayNetworking.registerGlobalReceiver(SyncClientLanguageC2SPacket.ID, (packet, context) -> {
            // The storage update is queued as a server task through execute, and the code is
            // stored exactly as the client sent it, with no check here.
            context.server().execute(() -> {
                UUID playerUUID = context.player().method_5667();
                String lang = packet.languageCode();
                PlayerLanguageStorage.setLanguage(playerUUID, lang);
            });
        });
    }
}
