/*
 * Server-to-client payload that asks a client to open a dialog screen, carrying an NPC UUID and
 * the text to show. send builds the record for one player. Its registry key path is
 * open_dialog_screen. The codec is registered only in register, so register has to run before any
 * send.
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

public record OpenBattleDialogScreenS2CPacket(UUID npcUuid, String dialogText) implements class_8710 {
    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "open_dialog_screen");
    public static final class_8710.class_9154<OpenBattleDialogScreenS2CPacket> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * The encoder writes the UUID and then the dialog text. The decoder reads them back in that
     * same order into locals before building the record.
     */
    public static final class_9139<class_9129, OpenBattleDialogScreenS2CPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10797(packet.npcUuid());
            buf.method_10814(packet.dialogText());
        },
        buf -> {
            UUID uuid = buf.method_10790();
            String text = buf.method_19772();
            return new OpenBattleDialogScreenS2CPacket(uuid, text);
        }
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    public static void send(class_3222 player, UUID npcUuid, String dialogText) {
        ServerPlayNetworking.send(player, new OpenBattleDialogScreenS2CPacket(npcUuid, dialogText));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
