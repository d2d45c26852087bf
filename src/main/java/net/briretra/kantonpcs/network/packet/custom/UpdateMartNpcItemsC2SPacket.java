/*
 * Lets a client with NPC edit permission replace a mart NPC's shop list. The packet carries five
 * parallel lists indexed by item position: item IDs, prices, descriptions, cost item IDs and cost
 * counts. The encoder writes each list as a count followed by its entries, with nulls replaced.
 * The decoding constructor reads the lists back in the same order. On the server thread, the
 * handler finds the NPC near the sender, rebuilds its items from the lists and sends the player
 * OpenMartNpcDialogScreenS2CPacket.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record UpdateMartNpcItemsC2SPacket(UUID npcUuid, List<String> itemIds, List<Integer> prices, List<String> descs, List<String> costItemIds, List<Integer> costCounts) implements class_8710 {

	public static final class_8710.class_9154<UpdateMartNpcItemsC2SPacket> ID =
			new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "update_mart_items"));

	public static final class_9139<class_9129, UpdateMartNpcItemsC2SPacket> CODEC =
			class_8710.method_56484(
					(pkt, buf) -> write(pkt, buf), // encoder
					buf -> new UpdateMartNpcItemsC2SPacket(buf) // decoder
			);


	public UpdateMartNpcItemsC2SPacket(class_9129 buf) {
		// Java evaluates these arguments left to right, so the reads happen in exactly the order
		// write() emits the lists.
		this(buf.method_10790(), readStrings(buf), readInts(buf), readStrings(buf), readStrings(buf), readInts(buf));
	}

	private static List<Integer> readInts(class_9129 buf) {

		int count = buf.method_10816();
		// A negative count yields an empty list, because the loop does not run and initialCapacity
		// returns 0.
		List<Integer> x = new ArrayList<>(initialCapacity(count, buf));
		for(int i = 0; i < count; i++) {
			x.add(buf.method_10816());
		}
		return x;
	}

	private static List<String> readStrings(class_9129 buf) {

		int count = buf.method_10816();
		List<String> x = new ArrayList<>(initialCapacity(count, buf));
		for(int i = 0; i < count; i++) {
			x.add(buf.method_19772());
		}
		return x;
	}

	// Every entry takes at least one byte, so the remaining bytes bound the number of entries.
	private static int initialCapacity(int count, class_9129 buf) {
		// For example, a count of 1000 with 30 bytes left presizes the list to 30, while the
		// caller's loop still attempts all 1000 reads.
		return Math.max(0, Math.min(count, buf.readableBytes()));
	}

	private static void write(UpdateMartNpcItemsC2SPacket pkt, class_9129 buf) {
		buf.method_10797(pkt.npcUuid);

		// Each list carries its own count, so the lists may differ in length. The handler uses
		// only the shortest length.
		buf.method_10804(pkt.itemIds.size());
		for (String id : pkt.itemIds) {
			buf.method_10814(id == null ? "" : id);
		}

		buf.method_10804(pkt.prices.size());
		for (Integer p : pkt.prices) {
			// Null prices and cost counts go out as 0, and null strings as empty strings.
			buf.method_10804(p == null ? 0 : p);
		}

		buf.method_10804(pkt.descs.size());
		for (String d : pkt.descs) {
			buf.method_10814(d == null ? "" : d);
		}

		buf.method_10804(pkt.costItemIds.size());
		for (String d : pkt.costItemIds) {
			buf.method_10814(d == null ? "" : d);
		}

		buf.method_10804(pkt.costCounts.size());
		for (Integer p : pkt.costCounts) {
			buf.method_10804(p == null ? 0 : p);
		}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public static void registerType() {
		PayloadTypeRegistry.playC2S().register(ID, CODEC);
	}

	public static void registerReceiver() {
		ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> {
			class_3222 player = ctx.player();
			// Permission is checked on the networking thread, and only the rebuild is deferred to
			// the server thread.
			if (!KPermissions.requireNpcEdit(player)) return;
			ctx.server().execute(() -> handle(player, pkt));
		});
	}

	private static void handle(class_3222 player, UpdateMartNpcItemsC2SPacket pkt) {
		if (player == null) return;
		class_3218 world = player.method_51469();
		// The search only finds a MartNPCEntity with the matching UUID inside a class_238 around
		// the sender, sized with method_1014(64.0). If the NPC is outside that region, the packet
		// has no effect.
		List<MartNPCEntity> list = world.method_8390(MartNPCEntity.class, new class_238(player.method_24515()).method_1014(64.0), e -> e.method_5667().equals(pkt.npcUuid));
		if (list.isEmpty()) return;

		// The first match is used.
		MartNPCEntity npc = list.get(0);

		// Reconstruir lista mantendo cost;
		npc.getShopItems().clear();
		// The shop list was cleared just above, so the rebuild replaces every entry. n is the
		// shortest of the five list sizes, and extra entries in longer lists are dropped. For
		// example, sizes 3, 3, 2, 3, 3 give n = 2 and the third item is lost. If every list is
		// empty, the shop ends up empty.
		int n = Math.min(Math.min(Math.min(pkt.itemIds.size(), pkt.prices.size()), pkt.descs.size()), Math.min(pkt.costItemIds.size(), pkt.costCounts.size()));
		for (int i = 0; i < n; i++) {
			// Surrounding whitespace is trimmed from the cost item ID, and a null becomes an empty
			// string.
			String rawCost = pkt.costItemIds.get(i) == null ? "" : pkt.costItemIds.get(i).trim();
			// Negative cost counts are stored as 0.
			int costCount = Math.max(0, pkt.costCounts.get(i));

			String rawId = pkt.itemIds.get(i) == null ? "" : pkt.itemIds.get(i);
			npc.getShopItems().add(new MartNPCEntity.ItemInfo(rawId, pkt.prices.get(i), pkt.descs.get(i), rawCost, costCount));

		}

		// This send is reached only when an NPC was found and rebuilt. The early returns above
		// skip it.
		OpenMartNpcDialogScreenS2CPacket.send(player, npc.method_5667());
	}
}
