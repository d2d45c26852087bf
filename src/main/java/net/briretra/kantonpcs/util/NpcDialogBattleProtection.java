/*
 * Keeps a protection tag on a player while either of two per-player windows is open: a 40-tick
 * dialog window extended by open or heartbeat, and a 10-tick engage window extended by beginEngage
 * or pulseEngage. tick must run regularly to expire windows. isProtected reads only the tag, so it
 * stays true until tick, close, endEngage or clear removes it. Both maps are plain HashMaps with
 * no locking.
 */
package net.briretra.kantonpcs.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class NpcDialogBattleProtection {
    public static final String TAG = "kantonpcs_dialog_battle_protected";

    private static final long DIALOG_TIMEOUT_TICKS = 40L;
    private static final long ENGAGE_TIMEOUT_TICKS = 10L;

    private static final Map<UUID, Long> DIALOG_ACTIVE_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> ENGAGE_ACTIVE_UNTIL = new HashMap<>();

    private NpcDialogBattleProtection() {}

    public static void open(class_3222 player) {
        keepDialogAlive(player);
    }

    public static void heartbeat(class_3222 player) {
        keepDialogAlive(player);
    }

    /**
     * Ends only the dialog window. The tag stays while an engage window is still open.
     */
    public static void close(class_3222 player) {
        if (player == null) {
            return;
        }
        DIALOG_ACTIVE_UNTIL.remove(player.method_5667());
        refreshTag(player);
    }

    /**
     * Drops both windows and removes the tag unconditionally.
     */
    public static void clear(class_3222 player) {
        if (player == null) {
            return;
        }
        DIALOG_ACTIVE_UNTIL.remove(player.method_5667());
        ENGAGE_ACTIVE_UNTIL.remove(player.method_5667());
        player.method_5738(TAG);
    }

    public static boolean isProtected(class_3222 player) {
        return player != null && player.method_5752().contains(TAG);
    }

    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        expireMap(server, DIALOG_ACTIVE_UNTIL);
        expireMap(server, ENGAGE_ACTIVE_UNTIL);
    }

    public static void beginEngage(class_3222 player) {
        keepEngageAlive(player);
    }

    public static void pulseEngage(class_3222 player) {
        keepEngageAlive(player);
    }

    public static void endEngage(class_3222 player) {
        if (player == null) {
            return;
        }
        ENGAGE_ACTIVE_UNTIL.remove(player.method_5667());
        refreshTag(player);
    }

    // Drops expired or offline entries and keeps the tag in sync for the rest.
    private static void expireMap(MinecraftServer server, Map<UUID, Long> map) {
        if (map.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Long>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // Entries for players not found by UUID are dropped without touching any tag. A player
            // who is found but fails either check also loses the tag.
            if (player == null || player.method_14239() || player.method_37908() == null) {
                if (player != null) {
                    player.method_5738(TAG);
                }
                it.remove();
                continue;
            }

            long now = player.method_51469().method_8510();
            // Expiry is strict. A heartbeat at world time 1000 sets a deadline of 1040, so the
            // entry is still active at 1040 and removed at 1041.
            if (now > entry.getValue()) {
                it.remove();
                // refreshTag consults both maps, so expiring one window keeps the tag while the
                // other is still open.
                refreshTag(player);
            } else {
                // Re-adds the tag on every pass for live windows, restoring it if something else
                // removed it.
                player.method_5780(TAG);
            }
        }
    }

    private static void keepDialogAlive(class_3222 player) {
        if (player == null) {
            return;
        }

        long now = player.method_51469().method_8510();
        DIALOG_ACTIVE_UNTIL.put(player.method_5667(), now + DIALOG_TIMEOUT_TICKS);
        player.method_5780(TAG);
    }

    private static void keepEngageAlive(class_3222 player) {
        if (player == null) {
            return;
        }

        long now = player.method_51469().method_8510();
        ENGAGE_ACTIVE_UNTIL.put(player.method_5667(), now + ENGAGE_TIMEOUT_TICKS);
        player.method_5780(TAG);
    }

    /**
     * Derives the tag from both maps. It does not check deadlines, only whether an entry still
     * exists.
     */
    private static void refreshTag(class_3222 player) {
        if (player == null) {
            return;
        }

        UUID uuid = player.method_5667();
        if (DIALOG_ACTIVE_UNTIL.containsKey(uuid) || ENGAGE_ACTIVE_UNTIL.containsKey(uuid)) {
            player.method_5780(TAG);
        } else {
            player.method_5738(TAG);
        }
    }
}
