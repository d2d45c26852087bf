/*
 * Server-to-client payload that only tells the client to open the vending machine shop for the NPC
 * with the given UUID. CODEC pairs the private write method with the buffer constructor. Unlike
 * the trader packets, this class has no static initializer, so register has to be invoked
 * explicitly.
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

public record OpenVendingMachineShopScreenS2CPacket(UUID npcUuid) implements class_8710 {

  public static final class_8710.class_9154<OpenVendingMachineShopScreenS2CPacket> ID =
          new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "open_vending_shop"));

  public static final class_9139<class_9129, OpenVendingMachineShopScreenS2CPacket> CODEC =
          class_8710.method_56484(OpenVendingMachineShopScreenS2CPacket::write, OpenVendingMachineShopScreenS2CPacket::new);

  /**
   * Decoding constructor that reads the single UUID; it must stay in step with write.
   */
  public OpenVendingMachineShopScreenS2CPacket(class_9129 buf) {
    this(buf.method_10790());
  }

  private static void write(OpenVendingMachineShopScreenS2CPacket pkt, class_9129 buf) {
    buf.method_10797(pkt.npcUuid);
  }

  public static void register() {
    // Only IllegalArgumentException is caught here; any other exception from the registry
    // propagates to the caller.
    try { PayloadTypeRegistry.playS2C().register(ID, CODEC); }
    catch (IllegalArgumentException ignored) { /* already registered */ }
  }

  /** sends "open shop" (no items payload). */
  public static void send(class_3222 player, UUID npcUuid) {
    ServerPlayNetworking.send(player, new OpenVendingMachineShopScreenS2CPacket(npcUuid));
  }

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
