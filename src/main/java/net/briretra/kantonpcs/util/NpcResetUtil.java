/*
 * Resets the custom NPCs found in a cube around a point and pushes each one's fresh state to
 * nearby clients. resetAround queries the world once with isResettableNpc as the filter, then
 * sends each entity through a reset helper for its kind, then through the matching sync helper
 * that serialises it and sends a packet. The order is reset first, then sync, so clients receive
 * the post-reset data. A ResetReport of per-kind counts is returned.
 */
package net.briretra.kantonpcs.util;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncDialogNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMartNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncMoveTutorNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncRivalNPCDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.SyncTraderNPCDataS2CPacket;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1297;
import net.minecraft.class_1314;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class NpcResetUtil {
    private NpcResetUtil() {}

    /**
     * Returns ResetReport.empty() when the world or center is null, so callers can always read
     * counts and total().
     */
    public static ResetReport resetAround(class_3218 world, class_243 center, double radius) {
        if (world == null || center == null) return ResetReport.empty();
        // Radius is clamped to at least 1.0. For example, a radius of 0 or -5 gives r = 1, so the
        // box spans 2 units on each axis instead of collapsing.
        double r = Math.max(1.0, radius);
        class_238 box = new class_238(center.field_1352 - r, center.field_1351 - r, center.field_1350 - r,
                center.field_1352 + r, center.field_1351 + r, center.field_1350 + r);
        // The predicate filters at query time, so the loop below only sees the six NPC kinds.
        List<class_1297> entities = world.method_8390(class_1297.class, box, NpcResetUtil::isResettableNpc);

        int battle = 0;
        int rival = 0;
        int dialog = 0;
        int mart = 0;
        int moveTutor = 0;
        int trader = 0;

        for (class_1297 entity : entities) {
            // Entities for which method_31481 returns true are skipped: they are neither reset nor
            // counted.
            if (entity == null || entity.method_31481()) continue;
            // The first matching branch wins. Mart, move tutor and trader NPCs are passed to
            // resetDialogLike, so they are DialogNPCEntity subtypes. They must be tested before
            // DialogNPCEntity or they would be reset and counted as plain dialog NPCs.
            if (entity instanceof RivalNPCEntity rivalNpc) {
                resetRival(rivalNpc);
                syncRival(rivalNpc, world);
                rival++;
            } else if (entity instanceof MartNPCEntity martNpc) {
                resetDialogLike(martNpc);
                syncMart(martNpc, world);
                mart++;
            } else if (entity instanceof MoveTutorNPCEntity moveTutorNpc) {
                resetDialogLike(moveTutorNpc);
                syncMoveTutor(moveTutorNpc, world);
                moveTutor++;
            } else if (entity instanceof TraderNPCEntity traderNpc) {
                resetTrader(traderNpc);
                syncTrader(traderNpc, world);
                trader++;
            } else if (entity instanceof DialogNPCEntity dialogNpc) {
                resetDialogLike(dialogNpc);
                syncDialog(dialogNpc, world);
                dialog++;
            } else if (entity instanceof BattleNPCEntity battleNpc) {
                resetBattle(battleNpc);
                syncBattle(battleNpc, world);
                battle++;
            }
        }

        return new ResetReport(battle, rival, dialog, mart, moveTutor, trader);
    }

    /**
     * Mirrors the branches in resetAround; a kind added here but not there would be fetched yet
     * never reset or counted.
     */
    private static boolean isResettableNpc(class_1297 entity) {
        return entity instanceof BattleNPCEntity
                || entity instanceof RivalNPCEntity
                || entity instanceof DialogNPCEntity
                || entity instanceof MartNPCEntity
                || entity instanceof MoveTutorNPCEntity
                || entity instanceof TraderNPCEntity;
    }

    /**
     * Clears recorded wins, stops any current path, then sends the NPC back to its home.
     */
    private static void resetBattle(BattleNPCEntity npc) {
        npc.clearWins();
        stopNavigation(npc);
        npc.returnHome();
    }

    /**
     * Rivals rely on their own resetNpc and are not sent home here.
     */
    private static void resetRival(RivalNPCEntity npc) {
        npc.resetNpc();
        stopNavigation(npc);
    }

    private static void resetDialogLike(DialogNPCEntity npc) {
        npc.clearWins();
        stopNavigation(npc);
        npc.returnHome();
    }

    /**
     * Each call has its own try, so a failure clearing trades still lets rewarded players be
     * cleared and the dialog reset run.
     */
    private static void resetTrader(TraderNPCEntity npc) {
        try { npc.resetTrades(); } catch (Throwable ignored) {}
        try { npc.clearRewardedPlayers(); } catch (Throwable ignored) {}
        resetDialogLike(npc);
    }

    /**
     * Any throwable is swallowed so navigation trouble cannot abort the reset loop.
     */
    private static void stopNavigation(class_1314 npc) {
        try { npc.method_5942().method_6340(); } catch (Throwable ignored) {}
    }

    /**
     * Writes the NPC's custom data into a fresh compound. Every player tracking the entity then
     * gets the result of method_10553 on it rather than the shared compound. The other sync
     * helpers follow the same pattern, differing only in packet type.
     */
    private static void syncBattle(BattleNPCEntity npc, class_3218 world) {
        class_2487 nbt = new class_2487();
        npc.writeCustomDataToNbt(nbt, world.method_30349());
        for (class_3222 player : PlayerLookup.tracking(npc)) {
            SyncBattleNPCDataS2CPacket.send(player, npc.method_5667(), nbt.method_10553());
        }
    }

    private static void syncRival(RivalNPCEntity npc, class_3218 world) {
        class_2487 nbt = new class_2487();
        npc.writeCustomDataToNbt(nbt, world.method_30349());
        for (class_3222 player : PlayerLookup.tracking(npc)) {
            SyncRivalNPCDataS2CPacket.send(player, npc.method_5667(), nbt.method_10553());
        }
    }

    private static void syncDialog(DialogNPCEntity npc, class_3218 world) {
        class_2487 nbt = new class_2487();
        npc.writeCustomDataToNbt(nbt, world.method_30349());
        for (class_3222 player : PlayerLookup.tracking(npc)) {
            SyncDialogNPCDataS2CPacket.send(player, npc.method_5667(), nbt.method_10553());
        }
    }

    private static void syncMart(MartNPCEntity npc, class_3218 world) {
        class_2487 nbt = new class_2487();
        npc.writeCustomDataToNbt(nbt, world.method_30349());
        for (class_3222 player : PlayerLookup.tracking(npc)) {
            SyncMartNPCDataS2CPacket.send(player, npc.method_5667(), nbt.method_10553());
        }
    }

    private static void syncMoveTutor(MoveTutorNPCEntity npc, class_3218 world) {
        class_2487 nbt = new class_2487();
        npc.writeCustomDataToNbt(nbt, world.method_30349());
        for (class_3222 player : PlayerLookup.tracking(npc)) {
            SyncMoveTutorNPCDataS2CPacket.send(player, npc.method_5667(), nbt.method_10553());
        }
    }

    private static void syncTrader(TraderNPCEntity npc, class_3218 world) {
        class_2487 nbt = new class_2487();
        npc.writeCustomDataToNbt(nbt, world.method_30349());
        for (class_3222 player : PlayerLookup.tracking(npc)) {
            SyncTraderNPCDataS2CPacket.send(player, npc.method_5667(), nbt.method_10553());
        }
    }

    /**
     * Per-kind counts of NPCs reset by one call. total() sums all six, so it is 0 for empty().
     */
    public record ResetReport(int battle, int rival, int dialog, int mart, int moveTutor, int trader) {
        public static ResetReport empty() { return new ResetReport(0, 0, 0, 0, 0, 0); }
        public int total() { return battle + rival + dialog + mart + moveTutor + trader; }
    }
}
