/*
 * Holds a one-shot static flag: the first ensureRegistered call sets it, and later calls return at
 * once.
 */
package net.briretra.kantonpcs.events;

/**
 * Registration guard; currently registers nothing.
 */
public final class BattleNPCSittingSync {
    private static boolean REGISTERED = false;

    private BattleNPCSittingSync() {}

    public static void ensureRegistered() {
        if (REGISTERED) return;
        REGISTERED = true;
    }
}
