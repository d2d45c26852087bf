/*
 * Sends one player a mart NPC's sell-editing rows as three parallel lists: item ids, prices and
 * descriptions. send passes the caller's lists straight into the record without filling nulls, so
 * the caller must keep them index-aligned. write sends the shortest list's length and then each
 * row, and read takes them back in the same order.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenMartNpcEditSellScreenS2CPacket(
        UUID npcUuid,
        List<class_2960> itemIds,
        List<Integer> prices,
        List<String> descs
) implements class_8710 {

    public static final class_8710.class_9154<OpenMartNpcEditSellScreenS2CPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "open_mart_npc_edit_sell_screen"));

    public static final class_9139<class_9129, OpenMartNpcEditSellScreenS2CPacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> write(packet, buf),
                    buf -> read(buf)
            );

    static {
        // Runs when the class is initialized, so loading it tries the registration even if
        // register is never called; an IllegalArgumentException from the registry is ignored.
        try {
            PayloadTypeRegistry.playS2C().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static void register() {
        // Calling register initializes the class first, so the static block has already made this
        // registration; the catch lets this repeat attempt pass quietly.
        try {
            PayloadTypeRegistry.playS2C().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static void send(class_3222 player, UUID npcUuid,
                            List<class_2960> ids, List<Integer> prices, List<String> descs) {
        ServerPlayNetworking.send(player,
                new OpenMartNpcEditSellScreenS2CPacket(npcUuid, ids, prices, descs));
    }

    private static OpenMartNpcEditSellScreenS2CPacket read(class_9129 buf) {
        UUID uuid = buf.method_10790();
        int n = buf.method_10816();
        List<class_2960> ids = new ArrayList<>(n);
        List<Integer> prices = new ArrayList<>(n);
        List<String> descs = new ArrayList<>(n);

        for (int i = 0; i < n; i++) {
            ids.add(buf.method_10810());     // ResourceLocation
            prices.add(buf.method_10816());  // varint
            descs.add(buf.method_19772());   // UTF-8 string
        }
        return new OpenMartNpcEditSellScreenS2CPacket(uuid, ids, prices, descs);
    }

    private static void write(OpenMartNpcEditSellScreenS2CPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid);
        // Rows past the shortest of the three lists are dropped; with 3 ids, 3 prices and 1
        // description, only row 0 is sent.
        int n = Math.min(Math.min(pkt.itemIds.size(), pkt.prices.size()), pkt.descs.size());
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            buf.method_10812(pkt.itemIds.get(i));
            buf.method_10804(pkt.prices.get(i));
            buf.method_10814(pkt.descs.get(i) == null ? "" : pkt.descs.get(i));
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
