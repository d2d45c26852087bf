/*
 * Sends one player the species list of a trader NPC's party, keyed by the NPC's UUID. The encoder
 * replaces nulls so the decoder never meets them. The decoder checks the count against the
 * remaining bytes before allocating. The codec is registered in the static block when the class
 * loads.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TraderPartySnapshotS2CPacket(UUID npcUuid, String[] partySpecies) implements class_8710 {
	public static final class_8710.class_9154<TraderPartySnapshotS2CPacket> ID =
			new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "trader_party_snapshot_s2c"));

	public static final class_9139<class_9129, TraderPartySnapshotS2CPacket> CODEC =
			class_9139.method_56438(
					(value, buf) -> {
						buf.method_10797(value.npcUuid);
						// A null array is sent with a count of zero, so the client receives an
						// empty array rather than null.
						String[] arr = value.partySpecies == null ? new String[0] : value.partySpecies;
						buf.method_10804(arr.length);
						// Null entries become empty strings. This keeps the number of strings
						// written equal to the length written above.
						for (String s : arr) buf.method_10814(s == null ? "" : s);
					},
					buf -> {
						UUID u = buf.method_10790();
						int n = buf.method_10816();
						// Each string needs at least one byte, so a count above the readable bytes
						// cannot be valid. For example, n = 500 with 40 bytes left throws before a
						// 500-slot array is allocated.
						if (n > buf.readableBytes()) {
							throw new IllegalStateException("Party size " + n + " exceeds packet length");
						}
						String[] arr = new String[n];
						for (int i = 0; i < n; i++) arr[i] = buf.method_19772();
						return new TraderPartySnapshotS2CPacket(u, arr);
					}
			);

	static {
		try { PayloadTypeRegistry.playS2C().register(ID, CODEC); } catch (Throwable ignored) {}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

	public static void send(class_3222 player, UUID npcUuid, String[] partySpecies) {
		// Any failure while sending is swallowed, so the caller gets no signal when the snapshot
		// was not delivered.
		try { ServerPlayNetworking.send(player, new TraderPartySnapshotS2CPacket(npcUuid, partySpecies)); } catch (Throwable ignored) {}
	}
}
