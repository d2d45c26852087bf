/*
 * Client-to-server request to open the edit view of a mart NPC's buy list. Loading the class runs
 * a static initializer that registers both the payload type and a global receiver. Each
 * registration has its own try, so a duplicate registration of one does not stop the other. On the
 * server, the receiver first checks KPermissions.requireNpcEdit, then finds the MartNPCEntity with
 * the sent UUID near the player. It answers with OpenMartNpcEditScreenS2CPacket holding that NPC's
 * shop items.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestOpenMartNpcEditBuyScreenC2SPacket(UUID npcUuid) implements class_8710 {
    public static final class_8710.class_9154<RequestOpenMartNpcEditBuyScreenC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "request_open_mart_npc_edit_buy_screen"));

    public static final class_9139<class_9129, RequestOpenMartNpcEditBuyScreenC2SPacket> CODEC =
            class_9139.method_56438(
                    RequestOpenMartNpcEditBuyScreenC2SPacket::write,
                    RequestOpenMartNpcEditBuyScreenC2SPacket::read
            );

    /** idempotent safe registration (no throw on double-register) */
    static {
        try {
            PayloadTypeRegistry.playC2S().register(ID, CODEC);
        } catch (IllegalArgumentException alreadyRegistered) {
            // fine
        }
        try {
            ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> ctx.server().execute(() -> {
                class_3222 p = ctx.player();
                // A player who fails requireNpcEdit gets no reply, and the check runs before any
                // world lookup.
                if (!KPermissions.requireNpcEdit(p)) return;
                // Everything after the permission check is wrapped, so any Throwable from the
                // lookup or the reply is logged with this class's tag instead of escaping the
                // server task.
                try {
                    var world = p.method_37908();
                    // Unlike the plain buy request, the search box is derived from the player's
                    // block position rather than the exact coordinates.
                    var box = class_238.method_30048(p.method_24515().method_46558(), 64, 64, 64);
                    var npcs = world.method_8390(net.briretra.kantonpcs.entity.custom.MartNPCEntity.class, box, e -> e.method_5667().equals(pkt.npcUuid()));
                    if (npcs.isEmpty()) return;
                    var npc = npcs.get(0);
                    // The reply reuses the UUID from the request, which by the filter above equals
                    // the found NPC's UUID.
                    OpenMartNpcEditScreenS2CPacket.send(p, pkt.npcUuid(), npc.getShopItems());
                } catch (Throwable t) {
                    KantoNpcs.LOGGER.error("[RequestOpenMartNpcEditBuyScreenC2SPacket] error", t);
                }
            }));
        } catch (IllegalArgumentException alreadyHandled) {
            // ignore double-registration
        }
    }

    private static RequestOpenMartNpcEditBuyScreenC2SPacket read(class_9129 buf) {
        return new RequestOpenMartNpcEditBuyScreenC2SPacket(buf.method_10790());
    }

    private static void write(RequestOpenMartNpcEditBuyScreenC2SPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
