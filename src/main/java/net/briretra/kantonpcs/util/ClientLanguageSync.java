/*
 * Sends the client's current language code, taken from method_1526().method_4669(), to the server,
 * but only when field_1724, field_1687 and method_1562() are all set.
 */
package net.briretra.kantonpcs.util;

import net.briretra.kantonpcs.network.packet.custom.SyncClientLanguageC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientLanguageSync {
    private ClientLanguageSync() {
    }

    public static void sendCurrentLanguageIfInGame() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || client.method_1562() == null) {
            return;
        }

        // Also does nothing when the server cannot receive this packet id.
        if (!ClientPlayNetworking.canSend(SyncClientLanguageC2SPacket.ID)) {
            return;
        }

        String languageCode = client.method_1526().method_4669();
        ClientPlayNetworking.send(new SyncClientLanguageC2SPacket(languageCode));
    }
}
