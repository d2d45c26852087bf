/*
 * Lets a client with NPC edit permission push a class_2487 onto a trader NPC and receive the
 * resulting state back. The packet carries npcUuid and nbt, encoded in that order. The static
 * block registers the client-to-server codec when the class loads. Because registerReceiver()
 * reads ID, calling it also forces that registration before the receiver is installed.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncTraderNPCDataC2SPacket(UUID npcUuid, class_2487 nbt) implements class_8710 {
	public static final class_8710.class_9154<SyncTraderNPCDataC2SPacket> ID =
			new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_trader_npc_data_c2s"));
	public static final class_9139<class_9129, SyncTraderNPCDataC2SPacket> CODEC =
			class_9139.method_56438(
					(value, buf) -> {
						buf.method_10797(value.npcUuid);
						buf.method_10794(value.nbt);
					},
					buf -> new SyncTraderNPCDataC2SPacket(buf.method_10790(), buf.method_10798()));

	static {
		// Any Throwable is swallowed, so a repeated or failed registration never stops the class
		// from loading.
		try {
			PayloadTypeRegistry.playC2S().register(ID, CODEC);
		} catch (Throwable ignored) {}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public static void registerReceiver() {
					ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> {
						class_3222 player = ctx.player();
						// The permission check runs on the networking thread, before the work is
						// handed to the server thread.
						if (!KPermissions.requireNpcEdit(player)) return;
						ctx.server().execute(() -> {
							class_1297 e = player.method_51469().method_14190(pkt.npcUuid());
							// Only a TraderNPCEntity under that UUID is updated. If no entity
							// matches, or it is another type, the packet is ignored without any
							// reply.
							if (e instanceof TraderNPCEntity trader) {
								trader.applySyncFromNbt(pkt.nbt());
								// Once the data is applied, the trader's state is sent back to the
								// same player who sent the edit.
								trader.syncTo(player);
							}
						});
					});
	}
}
