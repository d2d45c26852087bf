package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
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
 * Client request to set an NPC's reward item field and its reset-always flag, sent by the item
 * editor of every NPC type.
 */
public record UpdateNpcItemRewardC2SPacket(UUID npcUuid, String rewardItemId, boolean rewardResetAlways) implements class_8710 {
    public static final class_8710.class_9154<UpdateNpcItemRewardC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "update_npc_item_reward"));

    public static final class_9139<class_9129, UpdateNpcItemRewardC2SPacket> CODEC =
            class_8710.method_56484(
                    (value, buf) -> value.write(buf),
                    UpdateNpcItemRewardC2SPacket::new
            );

    /**
     * Decoding constructor used by CODEC. It reads the UUID, the reward text and the flag, in the
     * order write produces them.
     */
    public UpdateNpcItemRewardC2SPacket(class_9129 buf) {
        this(buf.method_10790(), buf.method_19772(), buf.readBoolean());
    }

    public void write(class_9129 buf) {
        buf.method_10797(npcUuid);
        // A null reward goes out as "", which means no reward.
        buf.method_10814(rewardItemId == null ? "" : rewardItemId);
        buf.writeBoolean(rewardResetAlways);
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

    private static void handle(UpdateNpcItemRewardC2SPacket pkt, ServerPlayNetworking.Context ctx) {
        ctx.server().execute(() -> {
            class_3222 player = ctx.player();
            if (!KPermissions.requireNpcEdit(player)) return;

            class_3218 world = (class_3218) player.method_37908();
            class_1297 e = world.method_14190(pkt.npcUuid());
            String reward = pkt.rewardItemId() == null ? "" : pkt.rewardItemId().trim();
            // The same setters the editor calls locally, in the same order. A reward the battle and
            // rival setters reject (a Pokémon) still keeps its raw text there; the dialog NPCs
            // keep their previous reward.
            if (e instanceof BattleNPCEntity npc) {
                npc.setRewardItemId(reward);
                npc.setRewardResetAlways(pkt.rewardResetAlways());
            } else if (e instanceof RivalNPCEntity rival) {
                rival.setRewardItemId(reward);
                rival.setRewardResetAlways(pkt.rewardResetAlways());
            } else {
                player.method_7353(class_2561.method_43470("NPC not found.").method_27692(class_124.field_1061), true);
                return;
            }
            sendNpcSync(player, world, e);
        });
    }

    /**
     * Sends the NPC's full data back on the sync packet of its type, which updates the editing
     * client's copy. Subclasses are checked before their parents.
     */
    static void sendNpcSync(class_3222 player, class_3218 world, class_1297 entity) {
        try {
            class_2487 out = new class_2487();
            if (entity instanceof RivalNPCEntity rival) {
                rival.writeCustomDataToNbt(out, world.method_30349());
                SyncRivalNPCDataS2CPacket.send(player, rival.method_5667(), out);
                return;
            }
            if (!(entity instanceof BattleNPCEntity npc)) return;
            npc.writeCustomDataToNbt(out, world.method_30349());
            if (npc instanceof MartNPCEntity) {
                SyncMartNPCDataS2CPacket.send(player, npc.method_5667(), out);
            } else if (npc instanceof MoveTutorNPCEntity) {
                SyncMoveTutorNPCDataS2CPacket.send(player, npc.method_5667(), out);
            } else if (npc instanceof TraderNPCEntity) {
                SyncTraderNPCDataS2CPacket.send(player, npc.method_5667(), out);
            } else if (npc instanceof DialogNPCEntity) {
                SyncDialogNPCDataS2CPacket.send(player, npc.method_5667(), out);
            } else {
                SyncBattleNPCDataS2CPacket.send(player, npc.method_5667(), out);
            }
        } catch (Throwable ignored) {}
    }
}
