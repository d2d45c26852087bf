/*
 * Tells one player's client to open the dialog of the mart NPC whose UUID is the packet's only
 * field. CODEC pairs the static write with the constructor that reads the UUID back, and register
 * adds the type to Fabric's server-to-client play registry before send can deliver it.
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

public record OpenMartNpcDialogScreenS2CPacket(UUID npcUuid) implements class_8710 {

    public static final class_8710.class_9154<OpenMartNpcDialogScreenS2CPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "open_mart_dialog"));

    public static final class_9139<class_9129, OpenMartNpcDialogScreenS2CPacket> CODEC =
            class_8710.method_56484(OpenMartNpcDialogScreenS2CPacket::write, OpenMartNpcDialogScreenS2CPacket::new);

    public OpenMartNpcDialogScreenS2CPacket(class_9129 buf) {
        this(buf.method_10790());
    }

    private static void write(OpenMartNpcDialogScreenS2CPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid);
    }

    public static void register() {
        // An IllegalArgumentException from the registry, such as one from a repeat registration,
        // is swallowed, so calling register more than once is harmless.
        try {
            PayloadTypeRegistry.playS2C().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static void send(class_3222 player, UUID npcUuid) {
        ServerPlayNetworking.send(player, new OpenMartNpcDialogScreenS2CPacket(npcUuid));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
