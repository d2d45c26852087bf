/*
 * Lets a client request the list of skins available on the server. The packet has no fields, and
 * the server answers through ServerNpcSkinSync.offerAvailableSkins only when
 * KPermissions.canEditNpcs allows the sender.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.briretra.kantonpcs.util.KPermissions;
import net.briretra.kantonpcs.util.ServerNpcSkinSync;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestServerSkinListC2SPacket() implements class_8710 {
    public static final class_2960 PACKET_ID =
            class_2960.method_60655("kantonpcs", "request_server_skin_list");

    public static final class_8710.class_9154<RequestServerSkinListC2SPacket> ID =
            new class_8710.class_9154<>(PACKET_ID);

    // The packet carries no data
    public static final class_9139<class_9129, RequestServerSkinListC2SPacket> CODEC =
            class_9139.method_56437((class_9129 buf, RequestServerSkinListC2SPacket pkt) -> { }, buf -> new RequestServerSkinListC2SPacket());

    /**
     * Registers the payload type on the client-to-server channel, then a receiver that moves to
     * the server thread before checking permission. Both the check and the reply therefore run
     * there, not on the network thread.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) ->
                ctx.server().execute(() -> {
                    // Only players allowed to edit NPCs get the list
                    if (!KPermissions.canEditNpcs(ctx.player())) return;
                    // Send the available skins (handled in server-only helper)
                    ServerNpcSkinSync.offerAvailableSkins(ctx.player());
                })
        );
    }

    /**
     * Returns ID, which ties this payload to CODEC and to the receiver registered under the same
     * id.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
