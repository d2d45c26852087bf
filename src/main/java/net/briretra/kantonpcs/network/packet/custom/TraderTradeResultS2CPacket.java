/*
 * Reports the outcome of a trade to one player as a success flag and a message, encoded in that
 * order. The codec is registered in a static block when the class loads, and any Throwable is
 * swallowed. Because of that, send() needs no separate registration call.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TraderTradeResultS2CPacket(boolean success, String message) implements class_8710 {
	public static final class_8710.class_9154<TraderTradeResultS2CPacket> ID =
			new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "trader_trade_result_s2c"));

	/**
	 * The flag is written and read first, and the message follows. The decoder reads the flag with
	 * Netty's readBoolean.
	 */
	public static final class_9139<class_9129, TraderTradeResultS2CPacket> CODEC =
			class_9139.method_56438(
					(value, buf) -> { buf.method_52964(value.success); buf.method_10814(value.message); },
					buf -> new TraderTradeResultS2CPacket(buf.readBoolean(), buf.method_19772())
			);

	static { try { PayloadTypeRegistry.playS2C().register(ID, CODEC); } catch (Throwable ignored) {} }

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

	/**
	 * message gets no null substitution here, unlike the party snapshot and mart item encoders.
	 */
	public static void send(class_3222 player, boolean success, String message) {
		ServerPlayNetworking.send(player, new TraderTradeResultS2CPacket(success, message));
	}
}
