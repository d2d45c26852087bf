/*
 * Sends one player the rows of a mart NPC's buy screen as five parallel lists kept index-aligned.
 * send turns the NPC's item entries into those lists, replacing null text with empty strings and
 * resolving each description in the player's stored language through DescriptionProvider. write
 * sends a row count and then each row's five fields in turn, and read rebuilds the lists in the
 * same order, so the two must change together. register must run before send.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.desc.DescriptionProvider;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenMartBuyScreenS2CPacket(
        UUID npcUuid,
        List<String> itemIds,          // plain ids
        List<Integer> prices,
        List<String> descs,            // localized descs
        List<String> costItemIds,      // cost item id per row ("" if none)
        List<Integer> costCounts       // cost count per row
) implements class_8710 {

    public static final class_8710.class_9154<OpenMartBuyScreenS2CPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "open_mart_buy_screen"));

    public static final class_9139<class_9129, OpenMartBuyScreenS2CPacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> write(packet, buf),
                    buf -> read(buf)
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player, UUID npcUuid, List<MartNPCEntity.ItemInfo> items) {
        // The locale is looked up once per call and reused for every row.
        String locale = PlayerLanguageStorage.getLanguage(player.method_5667());

        // Every row is sent, duplicates included, so a row's place on the client is its index in
        // the NPC's stock, which BuyItemC2SPacket reads.
        List<String> ids = new ArrayList<>();
        List<Integer> prices = new ArrayList<>();
        List<String> descs = new ArrayList<>();
        List<String> costIds = new ArrayList<>();
        List<Integer> costCounts = new ArrayList<>();

        for (var it : items) {
            // A null item id becomes an empty string, and a null description is resolved as the
            // empty string rather than skipped, so the row still takes its index.
            String rawId = it.itemId() == null ? "" : it.itemId();
            String descRaw = it.description() == null ? "" : it.description();
            String desc = DescriptionProvider.resolve(descRaw, locale);

            ids.add(rawId);
            prices.add(it.price());
            descs.add(desc);
            costIds.add(it.costKey() == null ? "" : it.costKey());
            // Negative cost counts become 0 and null cost keys become "". Each row adds exactly
            // one entry to all five lists, so they stay the same length.
            costCounts.add(Math.max(0, it.costCount()));
        }
        ServerPlayNetworking.send(player,
                new OpenMartBuyScreenS2CPacket(npcUuid, ids, prices, descs, costIds, costCounts));
    }

    private static OpenMartBuyScreenS2CPacket read(class_9129 buf) {
        UUID uuid = buf.method_10790();
        // n comes from write's count and sizes every list up front; the loop then reads each row's
        // five fields in write's order.
        int n = buf.method_10816();
        List<String> ids = new ArrayList<>(n);
        List<Integer> prices = new ArrayList<>(n);
        List<String> descs = new ArrayList<>(n);
        List<String> costIds = new ArrayList<>(n);
        List<Integer> costCounts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ids.add(buf.method_19772());
            prices.add(buf.method_10816());
            descs.add(buf.method_19772());
            costIds.add(buf.method_19772());
            costCounts.add(buf.method_10816());
        }
        return new OpenMartBuyScreenS2CPacket(uuid, ids, prices, descs, costIds, costCounts);
    }

    private static void write(OpenMartBuyScreenS2CPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid);
        // The row count is the shortest of the five lists, so any longer list's tail is dropped;
        // sizes 4, 4, 3, 4, 4 give n = 3 and only rows 0 to 2 are sent. Lists built by send always
        // have equal lengths, so this matters only for records made elsewhere.
        int n = Math.min(Math.min(Math.min(pkt.itemIds.size(), pkt.prices.size()), pkt.descs.size()),
                Math.min(pkt.costItemIds.size(), pkt.costCounts.size()));
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            // Null strings go out as empty strings and a null cost count as 0. Each row is written
            // as id, price, description, cost id, cost count, the order read expects.
            buf.method_10814(pkt.itemIds.get(i) == null ? "" : pkt.itemIds.get(i));
            buf.method_10804(pkt.prices.get(i));
            buf.method_10814(pkt.descs.get(i) == null ? "" : pkt.descs.get(i));
            buf.method_10814(pkt.costItemIds.get(i) == null ? "" : pkt.costItemIds.get(i));
            buf.method_10804(pkt.costCounts.get(i) == null ? 0 : pkt.costCounts.get(i));
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
