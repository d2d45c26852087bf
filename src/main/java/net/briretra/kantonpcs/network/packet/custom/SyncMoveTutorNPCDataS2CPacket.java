/*
 * Carries a move-tutor NPC's UUID and NBT from the server to one player, with a codec built inline
 * from two lambdas that write and read the UUID before the compound.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncMoveTutorNPCDataS2CPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {

	public static final class_8710.class_9154<SyncMoveTutorNPCDataS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_move_tutor_npc_data"));
	/**
	 * The encoder lambda takes the packet first and the buffer second, the reverse of the codecs
	 * built with method_56437 in the neighbouring packets.
	 */
	public static final class_9139<class_9129, SyncMoveTutorNPCDataS2CPacket> CODEC = class_9139.method_56438(
			(SyncMoveTutorNPCDataS2CPacket packet, class_9129 buf) -> {
				buf.method_10797(packet.npcUuid());
				buf.method_10794(packet.npcData());
			},
			(class_9129 buf) -> new SyncMoveTutorNPCDataS2CPacket(
					buf.method_10790(),
					buf.method_10798()
			)
	);

	public static void register() {
		try {
			// Any Throwable from registration is swallowed, so a repeated or failed registration
			// produces no error here.
			PayloadTypeRegistry.playS2C().register(ID, CODEC);
		} catch (Throwable ignored) {}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public static void send(class_3222 player, UUID npcUuid, class_2487 nbt) {
		ServerPlayNetworking.send(player, new SyncMoveTutorNPCDataS2CPacket(npcUuid, nbt));
	}
}
