/*
 * Offers a skin to one client by id path, SHA-256 string and size, without the image bytes that
 * ServerSkinDataS2CPacket carries. register() registers only the S2C type, so it must run before
 * send() wraps the values for a player; no receiver is set up here.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: Servidor oferece um SHA pronto pra ativar. */
public record ServerSkinOfferS2CPacket(String idPath, String sha256, int size) implements class_8710 {
	public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "server_skin_offer");
	public static final class_8710.class_9154<ServerSkinOfferS2CPacket> ID = new class_8710.class_9154<>(PACKET_ID);

	/**
	 * Two strings, then the integer size, decoded in the same order they are written.
	 */
	public static final class_9139<class_9129, ServerSkinOfferS2CPacket> CODEC = class_9139.method_56437(
			(b, v) -> {
				b.method_10814(v.idPath);
				b.method_10814(v.sha256);
				b.method_10804(v.size);
			},
			b -> new ServerSkinOfferS2CPacket(b.method_19772(), b.method_19772(), b.method_10816())
	);

	public static void register(){
		PayloadTypeRegistry.playS2C().register(ID, CODEC);
	}

	public static void send(class_3222 p, String idPath, String sha, int size){
		ServerPlayNetworking.send(p, new ServerSkinOfferS2CPacket(idPath, sha, size));
	}

	@Override public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
}
