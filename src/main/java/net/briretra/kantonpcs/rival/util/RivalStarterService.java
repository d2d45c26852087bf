/*
 * Static facade over the per-server RivalStarterStorage for a player's rival starter. It turns
 * StarterKey and species ids into the plain strings the store holds and back again. Reads give an
 * empty result when nothing is stored or the stored key matches no enum constant. Writes are
 * either conditional (only when empty) or forced.
 */
package net.briretra.kantonpcs.rival.util;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.briretra.kantonpcs.rival.storage.RivalStarterStorage;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-authoritative data service for rival starters.
 *
 * IMPORTANT:
 * - Do NOT open UI here.
 */
public final class RivalStarterService {

    public enum StarterKey {
        FIRE, WATER, GRASS
    }

    /**
     * speciesId is null when the stored species string is null or empty.
     */
    public record StarterInfo(StarterKey key, class_2960 speciesId) {}

    private RivalStarterService() {}

    /**
     * The store is chosen by the player's server, so all players on one server share one store.
     */
    private static RivalStarterStorage storage(class_3222 player) {
        // Use SERVER world storage, not NPC world.
        MinecraftServer server = player.method_5682();
        return RivalStarterStorage.get(server);
    }

    // -------------------- Data access --------------------

    public static Optional<StarterInfo> getStarter(class_3222 player) {
        Optional<RivalStarterStorage.StarterRecord> opt = storage(player).get(player);
        if (opt.isEmpty()) return Optional.empty();

        RivalStarterStorage.StarterRecord rec = opt.get();
        StarterKey key;
        try {
            // With Locale.ROOT, "fire" maps to FIRE whatever the default locale is. An unknown
            // name or a null key throws, and the method then returns empty.
            key = StarterKey.valueOf(rec.key.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return Optional.empty();
        }

        class_2960 id = (rec.speciesId == null || rec.speciesId.isEmpty())
                ? null
                : class_2960.method_12829(rec.speciesId);

        return Optional.of(new StarterInfo(key, id));
    }

    /**
     * @return true if the starter was written.
     */
    public static boolean setStarterIfEmpty(class_3222 player, StarterKey key, class_2960 speciesId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(key, "key");
        // A null species is stored as "", which getStarter reads back as a null id. The boolean is
        // whatever setIfEmpty returns.
        return storage(player).setIfEmpty(player, key.name(), speciesId == null ? "" : speciesId.toString());
    }

    /**
     * Admin force set.
     */
    public static void adminSetStarter(class_3222 player, StarterKey key, class_2960 speciesId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(key, "key");
        storage(player).forceSet(player, key.name(), speciesId == null ? "" : speciesId.toString());
    }

    public static void clearStarter(class_3222 player) {
        storage(player).clear(player);
    }
}
