/*
 * Serves a client's request to open a mart NPC's sell screen. The client sends only the NPC's
 * UUID, and the server works out which of that NPC's priced items the player actually carries. It
 * then replies through OpenMartSellScreenS2CPacket with four parallel lists. The static
 * initializer registers everything when the class loads.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestOpenMartSellScreenC2SPacket(UUID npcUuid) implements class_8710 {
    public static final class_8710.class_9154<RequestOpenMartSellScreenC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "open_mart_sell"));

    public static final class_9139<class_9129, RequestOpenMartSellScreenC2SPacket> CODEC =
            class_8710.method_56484(RequestOpenMartSellScreenC2SPacket::write, RequestOpenMartSellScreenC2SPacket::read);

    static { registerReceiver(); }

    private static RequestOpenMartSellScreenC2SPacket read(class_9129 buf) {
        return new RequestOpenMartSellScreenC2SPacket(buf.method_10790());
    }

    private static void write(RequestOpenMartSellScreenC2SPacket p, class_9129 buf) {
        buf.method_10797(p.npcUuid);
    }

    /**
     * Runs from the static initializer on class load and may be called again from elsewhere. Each
     * step catches IllegalArgumentException separately, so a failed payload registration does not
     * prevent the receiver registration.
     */
    public static void registerReceiver() {
        try {
            PayloadTypeRegistry.playC2S().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {}

        try {
            ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) ->
                    ctx.server().execute(() -> handle(ctx.player(), pkt))
            );
        } catch (IllegalArgumentException ignored) {}
    }

    private static void handle(class_3222 player, RequestOpenMartSellScreenC2SPacket pkt) {
        // With no player or no server there is nobody to reply to, so the request is dropped
        // without a message.
        if (player == null || player.method_5682() == null) return;
        try {
            MartNPCEntity npc = null;

            // Candidates are MartNPCEntity instances inside a box centred on the player's block,
            // sized 64 on each axis, filtered by exact UUID. If several match, only the first is
            // used.
            List<MartNPCEntity> listNpc = player.method_37908().method_8390(
                    MartNPCEntity.class,
                    class_238.method_30048(player.method_24515().method_46558(), 64.0, 64.0, 64.0),
                    candidate -> candidate.method_5667().equals(pkt.npcUuid())
            );
            if (!listNpc.isEmpty()) {
                npc = listNpc.get(0);
            }

            // Configured sell prices and descriptions of the NPC (empty when it was not found)
            Map<class_2960, Integer> configuredPrices = (npc == null) ? Collections.emptyMap() : npc.getSellPricesSnapshot();
            Map<class_2960, String> configuredDescs = (npc == null) ? Collections.emptyMap() : npc.getSellDescsSnapshot();

            // The four lists are parallel: index k of slots, ids, prices and descs describes one
            // offer, so they must only ever grow together.
            List<Integer> slots = new ArrayList<>();
            List<class_2960> ids = new ArrayList<>();
            List<Integer> prices = new ArrayList<>();
            List<String> descs = new ArrayList<>();

            // For each sellable item, take the first inventory slot holding it
            for (Map.Entry<class_2960, Integer> e : configuredPrices.entrySet()) {
                class_2960 id = e.getKey();
                // A null price counts as 0 and, like any non-positive price, skips the entry. For
                // example, {stone=5, dirt=0} yields at most one offer, for stone.
                int price = (e.getValue() == null) ? 0 : e.getValue();
                if (id == null || price <= 0) continue;

                int foundSlot = -1;
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 st = player.method_31548().method_5438(i);
                    if (st.method_7960()) continue;
                    class_2960 stackId = class_7923.field_41178.method_10221(st.method_7909());
                    // Items are compared by registry id. With stone in slots 3 and 7, the offer
                    // points at slot 3, and an item the player does not carry produces no offer.
                    if (id.equals(stackId)) { foundSlot = i; break; }
                }
                if (foundSlot < 0) continue;

                slots.add(foundSlot);
                ids.add(id);
                prices.add(price);
                // A missing description becomes an empty string so descs stays aligned with the
                // other lists.
                descs.add(configuredDescs.getOrDefault(id, ""));
            }

            // Sent even when the NPC was not found or nothing matched, in which case all four
            // lists are empty.
            OpenMartSellScreenS2CPacket.send(player, pkt.npcUuid(), slots, ids, prices, descs);

        } catch (Throwable t) {
            // Any failure is logged and no reply is sent.
            KantoNpcs.LOGGER.error("[RequestOpenMartSellScreenC2SPacket] error", t);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
