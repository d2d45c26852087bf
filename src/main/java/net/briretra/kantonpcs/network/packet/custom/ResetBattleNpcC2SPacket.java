/*
 * Lets a permitted client reset a battle NPC. The server finds the NPC by UUID near the sender,
 * clears its wins and moves it back to its home position and facing. It then resends the NPC's
 * full NBT so an open editor shows the new state, and finally tells the player. All of this runs
 * on the server thread, reached through the player's server.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ResetBattleNpcC2SPacket(UUID npcUuid) implements class_8710 {

    public static final class_8710.class_9154<ResetBattleNpcC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "reset_battle_npc"));

    /**
     * Carries only the NPC UUID; the encoder takes the packet first, then the buffer.
     */
    public static final class_9139<class_9129, ResetBattleNpcC2SPacket> CODEC =
            class_9139.method_56438((ResetBattleNpcC2SPacket packet, class_9129 buf) -> buf.method_10797(packet.npcUuid()),
                    buf -> new ResetBattleNpcC2SPacket(buf.method_10790()));

    /* ============================================================== */
    /*  Network registration helper                                   */
    /* ============================================================== */

    public static void register() {
        /* 1) Declare the payload on the C2S channel */
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        /* 2) Register receiver to handle the incoming packet on the server */
        ServerPlayNetworking.registerGlobalReceiver(
                ID,
                (packet, context) -> {
                    context.player().field_13995.execute(() -> {
                        class_3222 player = context.player();
                        // requireNpcEdit gates everything: without edit permission nothing is
                        // searched or changed.
                        if (!KPermissions.requireNpcEdit(player)) return;

                        /* === Server-side reset logic === */

                        // 1) Locate the BattleNPCEntity within 64 blocks of the player
                        class_238 searchBox = new class_238(
                                player.method_23317() - 64, player.method_23318() - 64, player.method_23321() - 64,
                                player.method_23317() + 64, player.method_23318() + 64, player.method_23321() + 64);

                        // The box reaches 64 blocks each way from the player's position, 128 per
                        // side. Every BattleNPCEntity inside is fetched before the UUID filter, so
                        // an NPC more than 64 blocks away on any axis counts as not found.
                        List<BattleNPCEntity> list =
                                player.method_37908().method_8390(BattleNPCEntity.class, searchBox, e -> true);

                        BattleNPCEntity npc = list.stream()
                                .filter(e -> e.method_5667().equals(packet.npcUuid()))
                                .findFirst().orElse(null);

                        if (npc == null) {
                            KantoNpcs.LOGGER.warn("[ResetBattleNpcC2S] NPC {} not found near {}",
                                    packet.npcUuid(), player.method_7334().getName());
                            return;
                        }

                        // 2) Reset wins
                        npc.clearWins();

                        // 3) Force return to home position
                        try { npc.method_5942().method_6340(); } catch (Throwable ignored) {}
                        // The call on method_5942's result is wrapped so its failure cannot stop
                        // the reset. When there is no home position the NPC keeps its place, but
                        // its wins are already cleared.
                        class_243 home = npc.getHomePosVec();
                        if (home != null) {
                            float yaw;
                            // getHomeYaw is looked up by reflection. If it is missing, throws, or
                            // returns null (the Float unboxing then fails), the NPC keeps its
                            // current yaw.
                            try { yaw = (Float) npc.getClass().getMethod("getHomeYaw").invoke(npc); }
                            catch (Throwable ignored2) { yaw = npc.method_36454(); }
                            // Pitch is left as it is; only position and yaw come from home.
                            npc.method_5808(home.field_1352, home.field_1351, home.field_1350, yaw, npc.method_36455());
                        }

                        // 4) Sync the whole NPC NBT again so the client GUI updates
                        try {
                            class_2487 nbt = new class_2487();
                            // method_5652 fills the compound with the entity's full saved data,
                            // not just custom fields. Any failure here skips the sync but does not
                            // block the feedback message.
                            npc.method_5652(nbt);
                            SyncBattleNPCDataS2CPacket.send(player, npc.method_5667(), nbt);
                        } catch (Throwable ignored) {}

                        // 5) Feedback
                        player.method_7353(class_2561.method_43470("Wins reset and NPC returned to Home."), true);
                    });
                }
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
