package net.briretra.kantonpcs.util;

import java.util.Locale;

/**
 * Shared handling of the Pokémon species ids typed into NPC and shop fields.
 */
public final class PokemonIdUtil {

    private PokemonIdUtil() {}

    /**
     * Turns a typed species token into the lower-case key the species registry is searched by.
     * The known prefixes "pokemon:", "poke:" and "cobblemon:" are stripped, as is a bare
     * "cobblemon" glued to the name, then any other namespace before a colon. For example,
     * "cobblemon:Bulbasaur" and "cobblemonbulbasaur" give "bulbasaur", and "foo:bar" gives "bar".
     * A trailing colon is kept rather than leaving an empty key, so "foo:" stays "foo:". Null or
     * blank input gives "".
     */
    public static String normalizeSpeciesKey(String raw) {
        String t = raw == null ? "" : raw.trim();
        if (t.isEmpty()) return "";
        if (t.startsWith("pokemon:")) t = t.substring("pokemon:".length());
        if (t.startsWith("poke:")) t = t.substring("poke:".length());
        if (t.startsWith("cobblemon:")) t = t.substring("cobblemon:".length());
        // A bare "cobblemon" is left unchanged.
        if (t.startsWith("cobblemon") && t.indexOf(':') < 0) {
            String cut = t.substring("cobblemon".length());
            if (!cut.isEmpty()) t = cut;
        }
        int colon = t.indexOf(':');
        if (colon >= 0 && colon < t.length() - 1) t = t.substring(colon + 1);
        return t.trim().toLowerCase(Locale.ROOT);
    }
}
