package net.briretra.kantonpcs.network.packet.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S payload: client -> server, carrying the updated NBT for the Mart NPC.
 */
public record SyncMartNPCDataC2SPacket(UUID npcUuid, class_2487 nbt) implements class_8710 {

	/**
	 * The channel path has to match the one the client registers for this payload.
	 */
	public static final class_8710.class_9154<SyncMartNPCDataC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_martnpc_data_c2s"));
	/**
	 * The wire layout is the UUID, then the NBT. The reading constructor must consume them in the
	 * same order that write produces them.
	 */
	public static final class_9139<class_9129, SyncMartNPCDataC2SPacket> CODEC = class_8710.method_56484(SyncMartNPCDataC2SPacket::write, SyncMartNPCDataC2SPacket::new);

	public SyncMartNPCDataC2SPacket(class_9129 buf) {
		this(buf.method_10790(), buf.method_10798());
	}

	private static void write(SyncMartNPCDataC2SPacket pkt, class_9129 buf) {
		buf.method_10797(pkt.npcUuid());
		buf.method_10794(pkt.nbt());
	}

	public static void registerType() {
		PayloadTypeRegistry.playC2S().register(ID, CODEC);
	}

	public static void registerReceiver() {
		// The permission check runs before any world work is queued, and a refused player gets no
		// reply.
		ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> {
			class_3222 player = ctx.player();

			if (!KPermissions.requireNpcEdit(player))
				return;

			ctx.server().execute(() -> {
				// Only the sender's current world is searched. An unknown UUID or a non-Mart
				// entity produces no reply.
				var entity = player.method_51469().method_14190(pkt.npcUuid());

				if (entity instanceof MartNPCEntity mart) {
					// Capture previous shop / sell map state so we can preserve them if client didn't include them.
					var prevShop = new ArrayList<MartNPCEntity.ItemInfo>(mart.getShopItems());
					var prevSellPrices = new HashMap<class_2960, Integer>();
					var prevSellDescs = new HashMap<class_2960, String>();
					// Try to read previous maps from an NBT dump of the server-side entity (fallback).
					try {
						// Both sell maps come from a full dump of the entity. If the dump throws,
						// they stay empty, so a packet that omits SellPrices or SellDescs then
						// sets them empty.
						var dump = new class_2487();
						mart.writeCustomDataToNbt(dump, player.method_5682().method_30611());
						if (dump.method_10573("SellPrices", 9)) {
							class_2499 sp = dump.method_10554("SellPrices", 10);
							for (int i = 0; i < sp.size(); ++i) {
								class_2487 e = sp.method_10602(i);
								prevSellPrices.put(class_2960.method_60654(e.method_10558("ItemId")), e.method_10550("Price"));
							}
						}
						if (dump.method_10573("SellDescs", 9)) {
							class_2499 sd = dump.method_10554("SellDescs", 10);
							for (int i = 0; i < sd.size(); ++i) {
								class_2487 e = sd.method_10602(i);
								prevSellDescs.put(class_2960.method_60654(e.method_10558("ItemId")), e.method_10558("Desc"));
							}
						}
					} catch (Throwable ignored) {
					}

					// If the incoming packet didn't include shop items or sell maps, preserve the server's previous values.
					boolean hasShop = pkt.nbt().method_10573("ShopItems", 9);
					boolean hasSellPrices = pkt.nbt().method_10573("SellPrices", 9);
					boolean hasSellDescs = pkt.nbt().method_10573("SellDescs", 9);

					// The presence flags are read before applying, and the old state was captured
					// before that, because applySyncFromNbt may overwrite all three.
					mart.applySyncFromNbt(pkt.nbt());

					if (!hasShop) {
						// The shop list is restored in place from the snapshot taken before the
						// apply.
						mart.getShopItems().clear();
						mart.getShopItems().addAll(prevShop);
					}
					if (!hasSellPrices) {
						mart.setSellPrices(prevSellPrices);
					}
					if (!hasSellDescs) {
						mart.setSellDescs(prevSellDescs);
					}

					// Build a full NBT snapshot of the updated entity (prefer writeCustomDataToNbt, fall back to the one-argument writer)
					var out = new class_2487();
					// If both writers fail, an empty compound is still sent back to the client.
					try {
						// preferred: write custom/sync data
						mart.writeCustomDataToNbt(out, player.method_5682().method_30611());
					} catch (Throwable ignored) {
						try {
							mart.method_5652(out);
						} catch (Throwable ex) {
						}
					}

					// Send S2C full snapshot back to the client so they apply authoritative state
					SyncMartNPCDataS2CPacket.send(player, mart.method_5667(), out);
				}
			});
		});
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
