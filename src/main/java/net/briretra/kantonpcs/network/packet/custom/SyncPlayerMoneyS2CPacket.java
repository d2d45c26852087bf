/*
 * Pushes a player's money total, a single int, from the server to that player's client. The buffer
 * constructor and write act as the codec's reader and writer.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncPlayerMoneyS2CPacket(int money) implements class_8710 {

    public static final class_8710.class_9154<SyncPlayerMoneyS2CPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_player_money"));

    public static final class_9139<class_9129, SyncPlayerMoneyS2CPacket> CODEC =
            class_8710.method_56484(SyncPlayerMoneyS2CPacket::write, SyncPlayerMoneyS2CPacket::new);

    public SyncPlayerMoneyS2CPacket(class_9129 buf) {
        // This reads the single int that write puts in the buffer, so the two must stay in step.
        this(buf.method_10816());
    }

    private static void write(SyncPlayerMoneyS2CPacket pkt, class_9129 buf) {
        buf.method_10804(pkt.money);
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    /**
     * The amount is sent exactly as given, with no range check, so zero and negative values pass
     * through unchanged.
     */
    public static void send(class_3222 player, int money) {
        ServerPlayNetworking.send(player, new SyncPlayerMoneyS2CPacket(money));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
