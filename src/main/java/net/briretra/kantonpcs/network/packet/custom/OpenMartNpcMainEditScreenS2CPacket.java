/*
 * Tells one player's client to open a mart NPC's main edit screen, naming the NPC by its int
 * entity id rather than a UUID as the sibling packets do. CODEC pairs write with the constructor
 * that reads the id back. register adds the type to Fabric's server-to-client play registry and
 * ignores an IllegalArgumentException, such as one from a repeat call.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenMartNpcMainEditScreenS2CPacket(int entityId) implements class_8710 {

    public static final class_8710.class_9154<OpenMartNpcMainEditScreenS2CPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "open_martnpc_main_edit"));

    public static final class_9139<class_9129, OpenMartNpcMainEditScreenS2CPacket> CODEC =
            class_8710.method_56484(OpenMartNpcMainEditScreenS2CPacket::write, OpenMartNpcMainEditScreenS2CPacket::new);

    public OpenMartNpcMainEditScreenS2CPacket(class_9129 buf) {
        this(buf.method_10816());
    }

    public static void register() {
        try {
            PayloadTypeRegistry.playS2C().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {}
    }
    /**
     * Writes only the entity id, which the buffer constructor reads back as the record's sole
     * field.
     */
    private static void write(OpenMartNpcMainEditScreenS2CPacket pkt, class_9129 buf) {
        buf.method_10804(pkt.entityId);
    }

    public static void send(class_3222 player, int entityId) {
        ServerPlayNetworking.send(player, new OpenMartNpcMainEditScreenS2CPacket(entityId));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
