/*
 * Field-less client-to-server notice that the freeze overlay timed out. register adds the C2S
 * codec and installs the receiver. On the server thread, the receiver unfreezes the sender if it
 * implements IFrozenPlayer and replies with CloseFreezeOverlayS2CPacket. It then calls
 * onFreezeOverlayTimeout on each RivalNPCEntity in a box around the player widened by 64.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.IFrozenPlayer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FreezeOverlayTimeoutC2SPacket() implements class_8710 {
    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "freeze_overlay_timeout");
    public static final class_8710.class_9154<FreezeOverlayTimeoutC2SPacket> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, FreezeOverlayTimeoutC2SPacket> CODEC = class_9139.method_56438(
        (value, buf) -> {},
        buf -> new FreezeOverlayTimeoutC2SPacket()
    );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) -> {
            class_3222 player = context.player();
            // The work is queued on the server held in the player's field_13995, so the steps
            // below run in order as one task.
            player.field_13995.execute(() -> {
                try {
                    // Unfreeze player
                    if (player instanceof IFrozenPlayer fp) {
                        // A player that doesn't implement IFrozenPlayer is left as it is, and the
                        // remaining steps still run.
                        fp.setFrozen(false);
                    }
                    // Instruct client to close any custom overlays
                    CloseFreezeOverlayS2CPacket.send(player);

                    // Notify nearby RivalNPCEntity instances of the timeout
                    class_1937 world = player.method_37908();
                    class_238 box = new class_238(player.method_24515()).method_1014(64.0);
                    // Because the filter accepts every entity, each RivalNPCEntity in the box is
                    // notified, whichever one started the freeze.
                    for (RivalNPCEntity npc : world.method_8390(RivalNPCEntity.class, box, e -> true)) {
                        npc.onFreezeOverlayTimeout(player);
                    }
                } catch (Exception e) {
                    // An Exception stops the remaining steps; for example, if sending the close
                    // packet throws, no NPC is notified. Throwables that are not Exceptions are
                    // not caught here.
                    KantoNpcs.LOGGER.warn("FreezeOverlayTimeoutC2SPacket handling failed for {}: {}", player.method_7334().getName(), e.getMessage());
                }
            });
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
