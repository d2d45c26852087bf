/*
 * Carries an NPC's UUID and three texts from the server to one player's client, where they fill
 * the dialog screen. register adds ID and CODEC to Fabric's server-to-client play payload
 * registry, which has to happen before send is used. send wraps its arguments in a new record and
 * hands it to ServerPlayNetworking.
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
 * Opens the dialog screen of a dialog NPC with the given main, yes and no texts.
 */
public record OpenDialogNpcDialogScreenS2CPacket(UUID npcUuid, String mainText, String yesText, String noText)
        implements class_8710 {

    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "open_dialognpc_dialog_screen");
    public static final class_8710.class_9154<OpenDialogNpcDialogScreenS2CPacket> ID = new class_8710.class_9154(PACKET_ID);

    /**
     * The writer lambda takes (buf, packet), the reverse of the (packet, buf) lambdas the sibling
     * packets give to method_56438.
     */
    public static final class_9139<class_9129, OpenDialogNpcDialogScreenS2CPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> write(buf, packet),
                    buf -> read(buf)
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player, UUID npcUuid, String mainText, String yesText, String noText) {
        ServerPlayNetworking.send(player, new OpenDialogNpcDialogScreenS2CPacket(npcUuid, mainText, yesText, noText));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Reads the UUID, then the main, yes and no texts, in the order write puts them; since all
     * three are strings, swapping two reads would quietly swap screen labels rather than fail.
     */
    private static OpenDialogNpcDialogScreenS2CPacket read(class_9129 buf) {
        UUID uuid = buf.method_10790();
        String main = buf.method_19772();
        String yes = buf.method_19772();
        String no = buf.method_19772();
        return new OpenDialogNpcDialogScreenS2CPacket(uuid, main, yes, no);
    }

    private static void write(class_9129 buf, OpenDialogNpcDialogScreenS2CPacket packet) {
        buf.method_10797(packet.npcUuid());
        buf.method_10814(packet.mainText());
        buf.method_10814(packet.yesText());
        buf.method_10814(packet.noText());
    }
}
