/*
 * Carries a server-to-client message that asks the client to show an NPC dialog. The message holds
 * a main text, two answer labels, a request id, an offer id and an already-traded flag. send wraps
 * the arguments into the record and hands it to ServerPlayNetworking for one player, and CODEC
 * turns the record into bytes and back. The static initializer calls register, so loading the
 * class is enough to put the payload type into the play S2C registry.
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

/** S2C: Open the NPC-specific modal (confirm/decline). */
public record OpenTraderNpcDialogScreenS2CPacket(
        UUID npcUuid,
        String mainText,
        String yesText,
        String noText,
        String requestId,
        String offerId,
        boolean alreadyTraded
) implements class_8710 {
  /**
   * The payload type is looked up by this namespace and path, so the same identifier has to be
   * used on both sides.
   */
  public static final class_8710.class_9154<OpenTraderNpcDialogScreenS2CPacket> ID =
          new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "open_trader_dialog_s2c"));
  public static final class_9139<class_9129, OpenTraderNpcDialogScreenS2CPacket> CODEC =
          class_9139.method_56438(
                  (value, buf) -> {
                    buf.method_10797(value.npcUuid);
                    buf.method_10814(value.mainText);
                    buf.method_10814(value.yesText);
                    buf.method_10814(value.noText);
                    buf.method_10814(value.requestId);
                    buf.method_10814(value.offerId);
                    buf.method_52964(value.alreadyTraded);
                  },
                  buf -> new OpenTraderNpcDialogScreenS2CPacket(
                          buf.method_10790(),
                          buf.method_19772(),
                          buf.method_19772(),
                          buf.method_19772(),
                          buf.method_19772(),
                          buf.method_19772(),
                          buf.readBoolean()
                  )
          );
  public static void register() {
    // Any Throwable is swallowed, so a call after the static initializer has already registered
    // the id does not fail.
    try { PayloadTypeRegistry.playS2C().register(ID, CODEC); } catch (Throwable ignored) {}
  }
@Override public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
  /**
   * The yesLabel and noLabel arguments end up in the record's yesText and noText components.
   */
  public static void send(class_3222 player, UUID npcUuid, String mainText, String yesLabel, String noLabel,
                          String requestId, String offerId, boolean alreadyTraded){
    ServerPlayNetworking.send(player, new OpenTraderNpcDialogScreenS2CPacket(npcUuid, mainText, yesLabel, noLabel, requestId, offerId, alreadyTraded));
  }

  static { register(); }
}
