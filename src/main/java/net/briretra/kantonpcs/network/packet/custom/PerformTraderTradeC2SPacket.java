/*
 * Client-to-server request to run a trade with a trader NPC, carrying the NPC UUID and an int
 * index. The static initializer registers the payload type in the play C2S registry. Calling the
 * empty registerType is enough to trigger that initializer. registerReceiver installs a handler
 * that looks the UUID up in the player's world and, if it finds a TraderNPCEntity, calls
 * tryPerformTrade and tells the player when that call returns false.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S packet to perform a trader NPC trade for a specific list index.
 */
public record PerformTraderTradeC2SPacket(UUID npcUuid, int partyIndex) implements class_8710 {
  public static final class_8710.class_9154<PerformTraderTradeC2SPacket> ID =
          new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "perform_trader_trade_c2s"));
  public static final class_9139<class_9129, PerformTraderTradeC2SPacket> CODEC =
          class_9139.method_56438(
                  (value, buf) -> { buf.method_10797(value.npcUuid); buf.method_10804(value.partyIndex); },
                  buf -> new PerformTraderTradeC2SPacket(buf.method_10790(), buf.method_10816())
          );

  static {
    try { PayloadTypeRegistry.playC2S().register(ID, CODEC); } catch (Throwable ignored) {}
  }

  public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  public static void registerType() { /* ensure class loaded */ }

  public static void registerReceiver() {
    ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) -> {
      class_3222 player = context.player();
      // The lookup and the trade are queued with server().execute, so they run as a server task
      // rather than inside the receiver call.
      context.server().execute(() -> {
        class_1297 e = player.method_51469().method_14190(packet.npcUuid());
        // If the UUID does not resolve, or names another entity type, nothing happens and no
        // message is sent.
        if (e instanceof TraderNPCEntity trader) {
          boolean ok = trader.tryPerformTrade(player, packet.partyIndex());
          // Only a false result from tryPerformTrade produces this chat message.
          if (!ok) player.method_7353(class_2561.method_43470("Failed to complete the trade."), false);
        }
      });
    });
  }
}
