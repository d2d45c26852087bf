/*
 * Carries a client's edit of a mart NPC's sell list to the server and applies it there. The record
 * holds the NPC's UUID plus three parallel lists matched by index, which write and read serialize
 * through CODEC as a UUID, an entry count, then id, price and description per entry. registerType
 * puts the type and codec into the play client-to-server payload registry. registerReceiver
 * installs the server handler: it checks edit permission, rebuilds ordered price and description
 * maps on the server thread, and hands them to the first matching MartNPCEntity found near the
 * sender.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Entry i is itemIds[i], prices[i] and descs[i] taken together; lists of different lengths are cut
 * to the shortest, both when written and when applied.
 */
public record UpdateSellPricesC2SPacket(UUID npcUuid,
                                        List<class_2960> itemIds,
                                        List<Integer> prices,
                                        List<String> descs) implements class_8710 {

    /**
     * One key, namespace kantonpcs and path update_sell_prices, is used both for the registry
     * entry and for the receiver below.
     */
    public static final class_8710.class_9154<UpdateSellPricesC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "update_sell_prices"));

    /**
     * The codec encodes with write and decodes with read, so those two must keep the same field
     * order.
     */
    public static final class_9139<class_9129, UpdateSellPricesC2SPacket> CODEC =
            class_9139.method_56438((v, b) -> write(v, b), UpdateSellPricesC2SPacket::read);

    // Register type defensively
    public static void registerType() {
        // Registering an ID that is already present throws IllegalArgumentException, so calling
        // this more than once does not fail.
        try {
            PayloadTypeRegistry.playC2S().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {
            // already registered
        }
    }

    public static void registerReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            UpdateSellPricesC2SPacket pkt = payload;
            class_3222 player = context.player();

            // permission: NPC edit must be allowed
            if (!KPermissions.requireNpcEdit(player)) {
                return;
            }

            // apply on server thread
            context.server().execute(() -> {
                try {
                    if (player == null || player.method_5682() == null) return;

                    // Rebuild maps from the packet lists
                    Map<class_2960, Integer> priceMap = new LinkedHashMap<>();
                    Map<class_2960, String> descMap = new LinkedHashMap<>();

                    // Example: 3 ids, 2 prices and 3 descs give n = 2, so the third id is ignored.
                    int n = Math.min(pkt.itemIds().size(), Math.min(pkt.prices().size(), pkt.descs().size()));
                    for (int i = 0; i < n; i++) {
                        class_2960 id = pkt.itemIds().get(i);
                        // Negative prices are raised to 0, so -5 is stored as 0.
                        int price = Math.max(0, pkt.prices().get(i));
                        String desc = pkt.descs().get(i);

                        // A repeated id keeps its first position in the LinkedHashMap but takes
                        // the price and description of its last occurrence.
                        priceMap.put(id, price);
                        descMap.put(id, desc == null ? "" : desc);
                    }

                    class_1937 world = player.method_37908();
                    // The search covers only MartNPCEntity instances in a 64-sized box around the
                    // sender's block position whose UUID equals npcUuid, so an NPC outside that
                    // box is not updated.
                    List<MartNPCEntity> list = world.method_8390(
                            MartNPCEntity.class,
                            class_238.method_30048(player.method_24515().method_46558(), 64.0, 64.0, 64.0),
                            e -> e.method_5667().equals(pkt.npcUuid())
                    );
                    if (!list.isEmpty()) {
                        // Only the first match is changed, and it gets both maps built from the
                        // same n entries.
                        MartNPCEntity npc = list.get(0);
                        npc.setSellPrices(priceMap);
                        npc.setSellDescs(descMap);
                    }
                } catch (Throwable t) {
                    // Any failure, including one from the NPC setters, is logged and the update is
                    // dropped instead of escaping the server task.
                    KantoNpcs.LOGGER.error("[UpdateSellPricesC2SPacket] error", t);
                }
            });
        });
    }

    private static UpdateSellPricesC2SPacket read(class_9129 buf) {
        UUID uuid = buf.method_10790();
        int n = buf.method_10816();
        // every entry takes at least one byte, so the count can never exceed what remains
        if (n < 0 || n > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid entry count: " + n);
        }

        List<class_2960> ids = new ArrayList<>(n);
        List<Integer> prices = new ArrayList<>(n);
        List<String> descs = new ArrayList<>(n);

        for (int i = 0; i < n; i++) {
            // Fields are read in the order id, price, description, the same order write emits
            // them.
            ids.add(buf.method_10810());
            prices.add(buf.method_10816());
            descs.add(buf.method_19772());
        }
        return new UpdateSellPricesC2SPacket(uuid, ids, prices, descs);
    }

    private static void write(UpdateSellPricesC2SPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid());
        int n = Math.min(pkt.itemIds().size(), Math.min(pkt.prices().size(), pkt.descs().size()));
        // The trimmed count is written, so read never expects more entries than actually follow.
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            buf.method_10812(pkt.itemIds().get(i));
            buf.method_10804(pkt.prices().get(i));
            // A null description is sent as an empty string, the same substitution the server
            // handler makes.
            buf.method_10814(pkt.descs().get(i) == null ? "" : pkt.descs().get(i));
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
