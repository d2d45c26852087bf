/*
 * Server-to-client payload asking the client to open the trade screen for one offer of an NPC. It
 * carries the NPC UUID, a request id, an offer id and an already-traded flag. send builds the
 * record and passes it to ServerPlayNetworking for one player, and CODEC serializes the four
 * fields. The static initializer runs register, so the type is in the play S2C registry as soon as
 * the class loads.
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

/**
 * S2C: Open the Trader trade screen on the client for a specific offer.
 */
public record OpenTraderTradeScreenS2CPacket(
        UUID npcUuid,
        String requestId,
        String offerId,
        boolean alreadyTraded
) implements class_8710 {
  public static final class_8710.class_9154<OpenTraderTradeScreenS2CPacket> ID =
          new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "open_trader_trade_s2c"));
  public static final class_9139<class_9129, OpenTraderTradeScreenS2CPacket> CODEC =
          class_9139.method_56438(
                  (value, buf) -> {
                    buf.method_10797(value.npcUuid);
                    buf.method_10814(value.requestId);
                    buf.method_10814(value.offerId);
                    buf.method_52964(value.alreadyTraded);
                  },
                  buf -> new OpenTraderTradeScreenS2CPacket(
                          buf.method_10790(),
                          buf.method_19772(),
                          buf.method_19772(),
                          buf.readBoolean()
                  )
          );

  public static void register() {
    // Any Throwable from registration is ignored, including one caused by registering the same id
    // again.
    try { PayloadTypeRegistry.playS2C().register(ID, CODEC); } catch (Throwable ignored) {}
  }
@Override public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }

  public static void send(class_3222 player, UUID npcUuid, String requestId, String offerId, boolean alreadyTraded){
    ServerPlayNetworking.send(player, new OpenTraderTradeScreenS2CPacket(npcUuid, requestId, offerId, alreadyTraded));
  }

  static { register(); }
}
