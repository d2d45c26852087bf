/*
 * Sends one player a mart NPC's sell screen as four parallel lists: slot numbers, item ids, prices
 * and descriptions. send resolves every description in the player's language through
 * DescriptionProvider before building the record. write sends the count of complete rows followed
 * by each row's four fields, and read takes them back in that order. register adds the type to
 * Fabric's server-to-client play registry and ignores an IllegalArgumentException, such as one
 * from a repeat call.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.desc.DescriptionProvider;
import net.briretra.kantonpcs.dialog.PlayerLanguageStorage;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenMartSellScreenS2CPacket(
        UUID npcUuid,
        List<Integer> slots,
        List<class_2960> itemIds,
        List<Integer> prices,
        List<String> descs
) implements class_8710 {

    public static final class_8710.class_9154<OpenMartSellScreenS2CPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "open_mart_sell_screen"));

    public static final class_9139<class_9129, OpenMartSellScreenS2CPacket> CODEC =
            class_9139.method_56438((p, b) -> write(p, b), b -> read(b));

    public static void register() {
        try {
            PayloadTypeRegistry.playS2C().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {}

    }

    public static void send(class_3222 player, UUID npcUuid,
                            List<Integer> slots, List<class_2960> ids, List<Integer> prices, List<String> descs) {
        // Descriptions are resolved in the player's language before sending
        String locale = PlayerLanguageStorage.getLanguage(player.method_5667());
        // A null descs list yields one empty description per slot. Write sends only as many rows
        // as the shortest list, so this keeps the rows that slots and ids carry.
        List<String> resolved = new ArrayList<>(descs == null ? 0 : descs.size());
        if (descs != null) {
            // Each description, with null treated as empty, is resolved with the same locale, so
            // resolved keeps the length and order of descs.
            for (String d : descs) {
                String raw = d == null ? "" : d;
                resolved.add(DescriptionProvider.resolve(raw, locale));
            }
        } else {
            for (int i = 0; i < slots.size(); i++) {
                resolved.add(DescriptionProvider.resolve("", locale));
            }
        }
        ServerPlayNetworking.send(player, new OpenMartSellScreenS2CPacket(npcUuid, slots, ids, prices, resolved));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static OpenMartSellScreenS2CPacket read(class_9129 buf) {
        UUID uuid = buf.method_10790();
        // count sizes all four lists, and each row is read as slot, item id, price, description,
        // matching write.
        int count = buf.method_10816();
        List<Integer> slots = new ArrayList<>(count);
        List<class_2960> ids = new ArrayList<>(count);
        List<Integer> prices = new ArrayList<>(count);
        List<String> descs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            slots.add(buf.method_10816());
            ids.add(buf.method_10810());
            prices.add(buf.method_10816());
            descs.add(buf.method_19772());
        }
        return new OpenMartSellScreenS2CPacket(uuid, slots, ids, prices, descs);
    }

    private static void write(OpenMartSellScreenS2CPacket value, class_9129 buf) {
        buf.method_10797(value.npcUuid);
        // n is the shortest of the four lists. With 6 slots, 6 ids, 6 prices and 4 descriptions,
        // only rows 0 to 3 are sent, so a descs list shorter than slots cuts off the later slots.
        int n = Math.min(Math.min(value.slots.size(), value.itemIds.size()), Math.min(value.prices.size(), value.descs.size()));
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            buf.method_10804(value.slots.get(i));
            buf.method_10812(value.itemIds.get(i));
            buf.method_10804(value.prices.get(i));
            // A null description is written as an empty string, so read always gets one string per
            // row.
            buf.method_10814(value.descs.get(i) == null ? "" : value.descs.get(i));
        }
    }
}
