/*
 * Client-to-server request to open the edit view of a mart NPC's sell prices. As in the buy
 * variant, the static initializer registers the payload type and a receiver, each guarded against
 * a duplicate registration. The receiver checks KPermissions.requireNpcEdit and finds the
 * MartNPCEntity with the UUID near the player. It flattens the NPC's sell price and description
 * snapshots into three parallel lists and sends them with OpenMartNpcEditSellScreenS2CPacket,
 * logging any Throwable.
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

public record RequestOpenMartNpcEditSellScreenC2SPacket(UUID npcUuid) implements class_8710 {
    public static final class_8710.class_9154<RequestOpenMartNpcEditSellScreenC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "request_open_mart_npc_edit_sell_screen"));

    public static final class_9139<class_9129, RequestOpenMartNpcEditSellScreenC2SPacket> CODEC =
            class_9139.method_56438(
                    RequestOpenMartNpcEditSellScreenC2SPacket::write,
                    RequestOpenMartNpcEditSellScreenC2SPacket::read
            );

    /** idempotent safe registration */
    static {
        try {
            PayloadTypeRegistry.playC2S().register(ID, CODEC);
        } catch (IllegalArgumentException alreadyRegistered) { /* fine */ }
        try {
            ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> ctx.server().execute(() -> {
                class_3222 p = ctx.player();
                // A player without edit permission gets no reply, and no entity lookup is done.
                if (!KPermissions.requireNpcEdit(p)) return;
                try {
                    var world = p.method_37908();
                    var box = class_238.method_30048(p.method_24515().method_46558(), 64, 64, 64);
                    var list = world.method_8390(
                            net.briretra.kantonpcs.entity.custom.MartNPCEntity.class, box, e -> e.method_5667().equals(pkt.npcUuid())
                    );
                    if (list.isEmpty()) return;
                    var npc = list.get(0);

                    // The three lists stay parallel: index i in ids, prices and descs describes
                    // the same item, because the loop appends to all three together or to none.
                    java.util.List<class_2960> ids = new java.util.ArrayList<>();
                    java.util.List<Integer> prices = new java.util.ArrayList<>();
                    java.util.List<String> descs = new java.util.ArrayList<>();
                    java.util.Map<class_2960, Integer> priceMap = npc.getSellPricesSnapshot();
                    java.util.Map<class_2960, String> descMap = npc.getSellDescsSnapshot();
                    // Iteration follows the price map, so a description without a price entry is
                    // never sent, and the order is whatever the snapshot map yields.
                    for (var e : priceMap.entrySet()) {
                        class_2960 id = e.getKey();
                        // A null price counts as 0, so it falls into the skip below instead of
                        // failing on unboxing.
                        int price = e.getValue() == null ? 0 : e.getValue();
                        // Entries with a null id or a price of 0 or less are left out; for example
                        // {a=5, b=0, c=null} yields ids [a] and prices [5].
                        if (id == null || price <= 0) continue;
                        ids.add(id);
                        prices.add(price);
                        // An item that has a price but no description entry gets the getOrDefault
                        // fallback, which keeps all three lists the same length.
                        descs.add(descMap.getOrDefault(id, ""));
                    }

                    // The reply is sent even when all lists are empty, so the editor still opens
                    // for an NPC with no sell prices.
                    OpenMartNpcEditSellScreenS2CPacket.send(p, pkt.npcUuid(), ids, prices, descs);
                } catch (Throwable t) {
                    KantoNpcs.LOGGER.error("[RequestOpenMartNpcEditSellScreenC2SPacket] error", t);
                }
            }));
        } catch (IllegalArgumentException alreadyHandled) { /* fine */ }
    }

    private static RequestOpenMartNpcEditSellScreenC2SPacket read(class_9129 buf) {
        return new RequestOpenMartNpcEditSellScreenC2SPacket(buf.method_10790());
    }
    private static void write(RequestOpenMartNpcEditSellScreenC2SPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
