/*
 * Client-to-server signal about a player's battle dialog, carrying an NPC UUID and a one-byte
 * action. register adds the codec to the C2S registry and installs a receiver. On the server
 * thread, the receiver sends OPEN and HEARTBEAT to NpcDialogBattleProtection.heartbeat and CLOSE
 * to close for the sending player. Registration here has no guard, so register is meant to run
 * once.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.util.NpcDialogBattleProtection;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleDialogProtectionC2SPacket(UUID npcUuid, byte action) implements class_8710 {
    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "battle_dialog_protection");
    public static final class_8710.class_9154<BattleDialogProtectionC2SPacket> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * These are the action codes carried in the byte. The receiver treats OPEN and HEARTBEAT the
     * same way.
     */
    public static final byte OPEN = 0;
    public static final byte HEARTBEAT = 1;
    public static final byte CLOSE = 2;

    /**
     * This factory takes the buffer first in its encoder. Fields go out as the UUID and then the
     * action byte, and they are read back in that order.
     */
    public static final class_9139<class_9129, BattleDialogProtectionC2SPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10797(packet.npcUuid());
            buf.method_52997(packet.action());
        },
        buf -> new BattleDialogProtectionC2SPacket(buf.method_10790(), buf.readByte())
    );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                switch (packet.action()) {
                    case OPEN, HEARTBEAT -> NpcDialogBattleProtection.heartbeat(player);
                    case CLOSE -> NpcDialogBattleProtection.close(player);
                    // Any other byte value falls through here, so an unknown action from a client
                    // does nothing.
                    default -> {}
                }
            });
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
