/*
 * Keeps a non-negative money balance per player, split by side. When isClient is true, every call
 * reads or writes an int under "money" in the player's persistent compound. Otherwise, calls go to
 * MoneyPersistentState, keyed by the player's UUID, and then copy the resulting balance back into
 * that compound and set the "money_migrated" flag. Server-side calls need a non-null server from
 * requireServer, or they throw IllegalStateException. migrateIfNeeded and copyMoneyAfterRespawn
 * seed the state from the compound value only when the UUID has no entry, so an existing state
 * entry always wins over the cached number.
 */
package net.briretra.kantonpcs.util;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.server.MinecraftServer;

/**
 * PlayerMoneyManager (player-based, persistent NBT via IEntityDataSaver)
 *
 * Single source of truth:
 *  - SERVER: MoneyPersistentState (UUID → amounts)
 *
 * Per-player caching:
 *  - CLIENT (and mirrored on the owning player instance for convenience): persistentData["money"]
 *    The cached value is used on the client.
 *
 * Migration:
 *  - First server access mirrors any cached player value into MoneyPersistentState.
 */
public class PlayerMoneyManager {

    /**
     * Compound key for the mirrored balance; on the client it is the only value getMoney reads.
     */
    private static final String MONEY_KEY = "money";
    /**
     * Flag written by every server-side write path; nothing in this class reads it back.
     */
    private static final String MIGRATED_FLAG = "money_migrated";

    // -----------------------
    // Helpers / gating
    // -----------------------

    private static boolean isClient(class_1657 player) {
        return player.method_37908().method_8608();
    }

    /**
     * Server-side paths call this before touching MoneyPersistentState, so a null server throws
     * instead of falling back to the cached value.
     */
    private static MinecraftServer requireServer(class_1657 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            throw new IllegalStateException("Server is null for PlayerMoneyManager access.");
        }
        return server;
    }

    private static UUID id(class_1657 player) {
        return player.method_5667();
    }

    private static class_2487 persistentData(class_1657 player) {
        return ((IEntityDataSaver) player).kantoNpcs$getPersistentData();
    }

    // -----------------------
    // Cached (client-friendly)
    // -----------------------

    private static int getClientCached(class_1657 player) {
        class_2487 data = persistentData(player);
        // A missing key reads as 0; unlike getCachedOrLegacyMoney, this does not clamp a stored
        // negative value.
        return data.method_10545(MONEY_KEY) ? data.method_10550(MONEY_KEY) : 0;
    }

    private static void setClientCached(class_1657 player, int amount) {
        class_2487 data = persistentData(player);
        // Clamping here means any value written through this helper is at least 0.
        data.method_10569(MONEY_KEY, Math.max(0, amount));
    }

    private static int getCachedOrLegacyMoney(class_1657 player) {
        class_2487 data = persistentData(player);
        return data.method_10545(MONEY_KEY) ? Math.max(0, data.method_10550(MONEY_KEY)) : 0;
    }

    private static void markMigrated(class_1657 player) {
        persistentData(player).method_10556(MIGRATED_FLAG, true);
    }

    // -----------------------
    // Public API
    // -----------------------

    public static int getMoney(class_1657 player) {
        if (isClient(player)) {
            return getClientCached(player);
        }

        MoneyPersistentState state = MoneyPersistentState.get(requireServer(player));
        return state.get(id(player));
    }

    public static void setMoney(class_1657 player, int amount) {
        // Negative input is stored as 0, e.g. setMoney(p, -5) leaves a balance of 0 on either
        // side.
        amount = Math.max(0, amount);

        if (isClient(player)) {
            setClientCached(player, amount);
            return;
        }

        MoneyPersistentState state = MoneyPersistentState.get(requireServer(player));
        state.set(id(player), amount);
        setClientCached(player, amount);
        markMigrated(player);
    }

    public static void addMoney(class_1657 player, int amount) {
        // Zero and negative amounts are ignored, so this method can never lower a balance.
        if (amount <= 0) {
            return;
        }

        if (isClient(player)) {
            // On the client only the local compound changes; no state is touched.
            setClientCached(player, getClientCached(player) + amount);
            return;
        }

        MoneyPersistentState state = MoneyPersistentState.get(requireServer(player));
        state.add(id(player), amount);
        // The cache is reloaded from the state after adding, so it mirrors what the state holds
        // rather than a locally computed sum.
        setClientCached(player, state.get(id(player)));
        markMigrated(player);
    }

    public static boolean subtractMoney(class_1657 player, int amount) {
        if (amount <= 0) {
            // A non-positive amount counts as a successful no-op.
            return true;
        }

        if (isClient(player)) {
            int cur = getClientCached(player);
            // With too little money the cache is left unchanged and false is returned, e.g. cur 30
            // and amount 50 gives false and the balance stays 30.
            if (cur >= amount) {
                setClientCached(player, cur - amount);
                return true;
            }
            return false;
        }

        MoneyPersistentState state = MoneyPersistentState.get(requireServer(player));
        boolean ok = state.subtract(id(player), amount);
        // The cache is refreshed and the flag set even when ok is false, so the mirror follows the
        // state either way.
        setClientCached(player, state.get(id(player)));
        markMigrated(player);
        return ok;
    }

    public static boolean hasMoney(class_1657 player) {
        if (isClient(player)) {
            class_2487 data = persistentData(player);
            // On the client only the key's presence decides, so a stored 0 still returns true.
            return data.method_10545(MONEY_KEY);
        }

        MoneyPersistentState state = MoneyPersistentState.get(requireServer(player));
        return state.contains(id(player));
    }

    /**
     * Call on join (server). Mirrors the player's cached value into the index if it has no entry yet,
     * and refreshes the player's cache. Safe to call every join.
     */
    public static void migrateIfNeeded(class_1657 player) {
        if (isClient(player)) {
            return;
        }

        MoneyPersistentState state = MoneyPersistentState.get(requireServer(player));
        UUID pid = id(player);

        // An existing entry overwrites the compound value with the state's balance.
        if (state.contains(pid)) {
            setClientCached(player, state.get(pid));
            markMigrated(player);
            return;
        }

        class_2487 data = persistentData(player);
        // A missing key or a negative stored value seeds the state with 0.
        int cachedOrLegacy = data.method_10545(MONEY_KEY) ? Math.max(0, data.method_10550(MONEY_KEY)) : 0;
        state.set(pid, cachedOrLegacy);
        setClientCached(player, cachedOrLegacy);
        markMigrated(player);
    }

    /**
     * Call after respawn (server). Ensures the NEW player instance gets the correct value.
     */
    public static int copyMoneyAfterRespawn(class_1657 oldPlayer, class_1657 newPlayer) {
        // On the client no state is read; only the new instance's cache is returned.
        if (isClient(newPlayer)) {
            return getClientCached(newPlayer);
        }

        MoneyPersistentState state = MoneyPersistentState.get(requireServer(newPlayer));
        UUID pid = id(newPlayer);

        int money;
        if (state.contains(pid)) {
            money = state.get(pid);
        } else {
            // The larger cached value is kept, e.g. old 120 and new 0 seeds 120; this path runs
            // only when the UUID has no entry yet.
            money = Math.max(getCachedOrLegacyMoney(oldPlayer), getCachedOrLegacyMoney(newPlayer));
            state.set(pid, money);
        }

        setClientCached(newPlayer, money);
        markMigrated(newPlayer);
        return money;
    }
}
