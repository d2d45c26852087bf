/*
 * Sends one player the rows of a mart NPC's edit screen as five parallel lists, using the same
 * wire layout as the buy screen packet but its own ID. send copies each stock entry into the lists
 * without localizing descriptions. write sends a count and then each row, and read rebuilds the
 * rows in that order. registerType must run before send.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenMartNpcEditScreenS2CPacket(
        UUID npcUuid,
        List<String> itemIds,
        List<Integer> prices,
        List<String> descs,
        List<String> costItemIds,
        List<Integer> costCounts
) implements class_8710 {
    public static final class_8710.class_9154<OpenMartNpcEditScreenS2CPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "open_mart_edit"));
    public static final class_9139<class_9129, OpenMartNpcEditScreenS2CPacket> CODEC =
            class_9139.method_56438((packet, buf) -> write(packet, buf),
                    buf -> read(buf));
    /**
     * register only forwards to registerType. Neither has a catch, so an exception from a repeat
     * registration reaches the caller, and between them they should run only once.
     */
    public static void register() {
        registerType();
    }

    public static void registerType() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player, UUID npcUuid, List<MartNPCEntity.ItemInfo> items) {
        List<String> ids = new ArrayList<>();
        List<Integer> prices = new ArrayList<>();
        List<String> descs = new ArrayList<>();
        List<String> costIds = new ArrayList<>();
        List<Integer> costCounts = new ArrayList<>();
        for (var it : items) {
            ids.add(it.itemId());
            prices.add(it.price());
            // Descriptions go out as stored, not resolved through DescriptionProvider as on the
            // buy screen; a null item id is kept as null here and becomes an empty string only in
            // write.
            descs.add(it.description() == null ? "" : it.description());
            costIds.add(it.costKey() == null ? "" : it.costKey());
            // A stored cost count of -2 is sent as 0; counts of zero or more pass unchanged.
            costCounts.add(Math.max(0, it.costCount()));
        }
        ServerPlayNetworking.send(player, new OpenMartNpcEditScreenS2CPacket(npcUuid, ids, prices, descs, costIds, costCounts));
    }

    private static OpenMartNpcEditScreenS2CPacket read(class_9129 buf) {
        UUID uuid = buf.method_10790();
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
        return new OpenMartNpcEditScreenS2CPacket(uuid, ids, prices, descs, costIds, costCounts);
    }

    private static void write(OpenMartNpcEditScreenS2CPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid());
        // Only as many rows as the shortest list are written; sizes 5, 5, 5, 5, 2 send two rows.
        // Lists built by send always have equal lengths.
        int n = Math.min(Math.min(Math.min(
                pkt.itemIds().size(), pkt.prices().size()),
                Math.min(pkt.descs().size(), pkt.costItemIds().size())), pkt.costCounts().size());
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            buf.method_10814(pkt.itemIds().get(i) == null ? "" : pkt.itemIds().get(i));
            buf.method_10804(pkt.prices().get(i));
            buf.method_10814(pkt.descs().get(i) == null ? "" : pkt.descs().get(i));
            buf.method_10814(pkt.costItemIds().get(i) == null ? "" : pkt.costItemIds().get(i));
            buf.method_10804(pkt.costCounts().get(i) == null ? 0 : pkt.costCounts().get(i));
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
