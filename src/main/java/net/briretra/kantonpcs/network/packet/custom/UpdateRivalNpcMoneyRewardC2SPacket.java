/*
 * Carries a new money reward for a rival NPC from the editing client to the server. The reward
 * travels as a variable-length int after the UUID and is clamped at zero twice: when written and
 * again when stored. After the change, the rival's full data is sent back to the sender. Only
 * rival NPCs accept this packet; any other UUID ends with a not-found message.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client request to set a rival NPC's money reward.
 */
public record UpdateRivalNpcMoneyRewardC2SPacket(UUID npcUuid, int moneyReward) implements class_8710 {
    public static final class_8710.class_9154<UpdateRivalNpcMoneyRewardC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "update_rival_npc_money_reward"));

    public static final class_9139<class_9129, UpdateRivalNpcMoneyRewardC2SPacket> CODEC =
            class_8710.method_56484(
                    (value, buf) -> value.write(buf),
                    UpdateRivalNpcMoneyRewardC2SPacket::new
            );

    /**
     * Decoding constructor used by CODEC. It reads the UUID and then the reward, in the order
     * write produces them.
     */
    public UpdateRivalNpcMoneyRewardC2SPacket(class_9129 buf) {
        // The reward is read as a variable-length int, matching the writer's encoding; a reward of
        // 300, for example, takes two bytes.
        this(buf.method_10790(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10797(npcUuid);
        // Negative rewards leave as 0.
        buf.method_10804(Math.max(0, moneyReward));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerType() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }

    public static void registerReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> handle(pkt, ctx));
    }

    private static void handle(UpdateRivalNpcMoneyRewardC2SPacket pkt, ServerPlayNetworking.Context ctx) {
        ctx.server().execute(() -> {
            class_3222 player = ctx.player();
            // A failed permission check ends the task before the entity lookup, so nothing is
            // changed and nothing is synced.
            if (!KPermissions.requireNpcEdit(player)) return;

            class_3218 world = (class_3218) player.method_37908();
            class_1297 e = world.method_14190(pkt.npcUuid());
            // The instanceof test is false for null, so a UUID that matches no entity falls to the
            // not-found branch just like a non-rival entity.
            if (e instanceof RivalNPCEntity npc) {
                // Clamped again on the server, so the stored reward is never negative whatever the
                // client sent.
                npc.setMoneyReward(Math.max(0, pkt.moneyReward()));
                // The sync follows the change so the editing client shows the stored value, which
                // matters when the clamp changed it. A write or send failure is swallowed, which
                // leaves the reward stored but the client unsynced.
                try {
                    class_2487 out = new class_2487();
                    npc.writeCustomDataToNbt(out, world.method_30349());
                    SyncRivalNPCDataS2CPacket.send(player, npc.method_5667(), out);
                } catch (Throwable ignored) {}
            } else {
                player.method_7353(class_2561.method_43470("Rival NPC not found.").method_27692(class_124.field_1061), true);
            }
        });
    }
}
