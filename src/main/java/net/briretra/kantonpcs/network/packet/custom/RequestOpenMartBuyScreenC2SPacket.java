/*
 * Client-to-server request to open the mart buy screen for a given NPC UUID. registerReceiver
 * registers the payload type and its handler together. On the server, the handler searches a box
 * around the player for a MartNPCEntity with that UUID. When one is found, it sends two replies:
 * OpenMartBuyScreenS2CPacket with the NPC's shop items, and SyncPlayerMoneyS2CPacket with the
 * player's balance from PlayerMoneyManager.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestOpenMartBuyScreenC2SPacket(UUID npcUuid)
        implements class_8710 {

  public static final class_8710.class_9154<RequestOpenMartBuyScreenC2SPacket> ID =
          new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "req_open_mart_buy"));

  public static final class_9139<class_9129, RequestOpenMartBuyScreenC2SPacket> CODEC =
          class_8710.method_56484(RequestOpenMartBuyScreenC2SPacket::write, RequestOpenMartBuyScreenC2SPacket::new);

  public RequestOpenMartBuyScreenC2SPacket(class_9129 buf) {
    this(buf.method_10790());
  }
  private static void write(RequestOpenMartBuyScreenC2SPacket p, class_9129 buf) {
    buf.method_10797(p.npcUuid);
  }

  public static void registerReceiver() {
    // Registration is not wrapped in a try here, so any exception from the registry reaches the
    // caller and the receiver below is not installed.
    PayloadTypeRegistry.playC2S().register(ID, CODEC);

    ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> {
      ctx.server().execute(() -> {
        class_3222 player = ctx.player();

        // The box extends 64 blocks each way from the player's exact position, a 128-block cube;
        // an NPC further out on any axis is not found.
        var box = new class_238(
                player.method_23317()-64, player.method_23318()-64, player.method_23321()-64,
                player.method_23317()+64, player.method_23318()+64, player.method_23321()+64
        );
        // The predicate keeps only entities with the requested UUID, so the list normally holds
        // zero or one entry.
        var list = player.method_37908().method_8390(
                MartNPCEntity.class, box,
                e -> e.method_5667().equals(pkt.npcUuid())
        );
        // For an unknown or out-of-range NPC the handler returns silently, and neither the screen
        // nor the balance is sent.
        if (list.isEmpty()) return;

        MartNPCEntity npc = list.get(0);

        // open BUY screen on the client with server catalog
        net.briretra.kantonpcs.network.packet.custom.OpenMartBuyScreenS2CPacket.send(
                player,
                npc.method_5667(),
                npc.getShopItems()
        );
        // The balance goes as a separate packet right after the catalog, and only when the NPC was
        // found.
        net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket.send(
                player,
                net.briretra.kantonpcs.util.PlayerMoneyManager.getMoney(player)
        );
      });
    });
  }

  public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

}
