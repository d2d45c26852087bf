package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.briretra.kantonpcs.KantoNpcs;
import net.minecraft.class_3222;

/**
 * Pokémon given as an NPC reward. A spec is written like a mart product: the species first, then
 * optional key=value pairs and an optional count, e.g. "pokemon:pikachu lvl=12 gender=f x2".
 * Level defaults to 5 and gender to "random".
 */
public final class PokemonRewardUtil {
    // Same count suffix as the mart products: "key xN", "key x N" or "keyxN".
    private static final Pattern COUNT_SUFFIX = Pattern.compile("^(.+?)(?:\\s+[xX]\\s*(\\d+)|\\s*[xX](\\d+))?$");
    private static final int MAX_COUNT = 64;

    private PokemonRewardUtil() {}

    /**
     * True when the text names a known species. Give commands and bracketed item specs are never
     * Pokémon specs.
     */
    public static boolean isPokemonSpec(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty() || s.indexOf('[') >= 0) return false;
        Spec spec = Spec.parse(s);
        return spec != null && PokemonSpecies.INSTANCE.getByName(spec.speciesKey) != null;
    }

    /**
     * Creates the Pokémon of the spec (count times) and stores each in the player's party, or in
     * the PC when the party is full. Returns false for an unknown species or when one could not be
     * stored; those already stored stay with the player.
     */
    public static boolean givePokemonSpecToPlayer(class_3222 player, String raw) {
        Spec spec = Spec.parse(raw);
        if (spec == null) return false;
        Species species = PokemonSpecies.INSTANCE.getByName(spec.speciesKey);
        if (species == null) return false;

        for (int i = 0; i < spec.count; i++) {
            Pokemon pokemon = new Pokemon();
            pokemon.setSpecies(species);
            // Clamped to 1 to 100, so 150 becomes 100 and 0 becomes 1.
            pokemon.setLevel(Math.max(1, Math.min(spec.level, 100)));
            pokemon.setGender(NpcPokemonProperties.selectGender(spec.gender, species.getPossibleGenders()));
            pokemon.heal();

            if (!addToPartyOrPc(player, pokemon)) {
                KantoNpcs.LOGGER.warn("[KantoNPCs] Could not store reward Pokémon {} for {}: party and PC are full",
                        spec.speciesKey, player.method_7334().getName());
                return false;
            }
        }
        return true;
    }

    private static boolean addToPartyOrPc(class_3222 player, Pokemon pokemon) {
        return Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon)
                || Cobblemon.INSTANCE.getStorage().getPC(player).add(pokemon);
    }

    private static final class Spec {
        final String speciesKey;
        final int level;
        final String gender;
        final int count;

        private Spec(String speciesKey, int level, String gender, int count) {
            this.speciesKey = speciesKey;
            this.level = level;
            this.gender = gender;
            this.count = count;
        }

        static Spec parse(String raw) {
            String s = raw == null ? "" : raw.trim();
            if (s.isEmpty()) return null;

            int count = 1;
            Matcher m = COUNT_SUFFIX.matcher(s);
            if (m.matches()) {
                String c = m.group(2) != null ? m.group(2) : m.group(3);
                if (c != null) {
                    try { count = Math.max(1, Math.min(Integer.parseInt(c), MAX_COUNT)); } catch (Exception ignored) {}
                    s = m.group(1).trim();
                }
            }

            String[] parts = s.split("\\s+");
            String speciesKey = PokemonIdUtil.normalizeSpeciesKey(parts[0]);
            if (speciesKey.isEmpty()) return null;

            int level = 5;
            String gender = "random";
            for (int i = 1; i < parts.length; i++) {
                String t = parts[i];
                int eq = t.indexOf('=');
                // Both key and value must be non-empty; anything else is ignored.
                if (eq <= 0 || eq >= t.length() - 1) continue;
                String k = t.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                String v = t.substring(eq + 1).trim();
                if (k.equals("lvl") || k.equals("level") || k.equals("lv")) {
                    try { level = Integer.parseInt(v); } catch (Exception ignored) {}
                } else if (k.equals("gender") || k.equals("sex")) {
                    gender = v;
                }
            }
            return new Spec(speciesKey, level, gender, count);
        }
    }
}
