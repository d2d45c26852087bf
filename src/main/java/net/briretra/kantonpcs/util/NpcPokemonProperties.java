package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.jetbrains.annotations.Nullable;

/**
 * Safe Cobblemon properties parsing/creation helpers for NPC definitions.
 *
 * <p>A team slot can hold either a plain Pokémon id, e.g. {@code charmander}, or a full
 * Cobblemon-style properties string, e.g. {@code lucario level=42 ability=iron_fist gmax=false}.
 * Property strings are parsed through Cobblemon's {@code PokemonProperties} parser, looked up by
 * reflection; plain ids are resolved directly as species.</p>
 */
public final class NpcPokemonProperties {
    public static final String FALLBACK_SPECIES = "charmander";

    /**
     * normalizePropertiesText compares keys in lower case. These keys keep an explicit
     * =true/=false instead of becoming bare flags or being dropped.
     */
    private static final Set<String> NATIVE_BOOLEAN_PROPERTIES = Set.of(
            "shiny",
            "s",
            "gmax_factor",
            "gmax",
            "tradeable",
            "tradable"
    );

    private NpcPokemonProperties() {}

    /**
     * propertiesText is the text to store for the slot. fallbackUsed is true when the input was
     * replaced by the fallback species.
     */
    public record ConfiguredPokemon(Pokemon pokemon, String propertiesText, boolean fallbackUsed) {}

    /**
     * Returns true when the text contains a space or an {@code =}, i.e. it is a properties string
     * rather than a plain species id.
     */
    public static boolean hasAdvancedProperties(@Nullable String raw) {
        if (raw == null) return false;
        String text = raw.trim();
        // Any space counts, so a name containing a space is treated as a properties string.
        // Surrounding whitespace is trimmed first, so " charmander " is simple.
        return text.indexOf(' ') >= 0 || text.indexOf('=') >= 0;
    }

    /**
     * Text to show for a team slot. Advanced property strings are preserved; simple entries are
     * shown as the species id only.
     */
    public static String displayText(Pokemon pokemon, @Nullable String storedPropertiesText) {
        String raw = storedPropertiesText == null ? "" : storedPropertiesText.trim();
        if (hasAdvancedProperties(raw)) {
            return raw;
        }
        return simpleSpeciesPath(pokemon);
    }

    /**
     * Lower-case species id of the given Pokémon, taken from its resource identifier or, failing that,
     * its normalised name. Falls back to Charmander.
     */
    public static String simpleSpeciesPath(Pokemon pokemon) {
        try {
            Species species = pokemon == null ? null : pokemon.getSpecies();
            if (species != null && species.getResourceIdentifier() != null) {
                return species.getResourceIdentifier().method_12832().toLowerCase(Locale.ROOT);
            }
            if (species != null && species.getName() != null) {
                return PokemonIdUtil.normalizeSpeciesKey(species.getName());
            }
        } catch (Throwable ignored) {}
        // Null input and any lookup failure both end here.
        return FALLBACK_SPECIES;
    }

    /**
     * Text to store for a team slot. Simple ids are stored as the species id (optionally prefixed with
     * {@code cobblemon:}); advanced Cobblemon properties are saved verbatim.
     */
    public static String storageText(Pokemon pokemon, @Nullable String propertiesText, boolean namespacedSimple) {
        String raw = propertiesText == null ? "" : propertiesText.trim();
        if (hasAdvancedProperties(raw)) {
            return raw;
        }
        String path = simpleSpeciesPath(pokemon);
        // For example, "cobblemon:charmander" when namespaced, otherwise "charmander".
        return namespacedSimple ? "cobblemon:" + path : path;
    }

    /**
     * Resolves the actual species for either a simple id or an advanced properties string. Advanced
     * strings are parsed as properties first, so the whole string is never looked up as a species name.
     */
    @Nullable
    public static Species resolveSpecies(@Nullable String raw) {
        String text = raw == null ? "" : raw.trim();
        if (text.isEmpty()) return null;

        if (!hasAdvancedProperties(text)) {
            try {
                return PokemonSpecies.INSTANCE.getByName(PokemonIdUtil.normalizeSpeciesKey(text));
            } catch (Throwable ignored) {
                return null;
            }
        }

        PokemonProperties props = parseProperties(text);
        Species parsedSpecies = speciesFromProperties(props);
        if (parsedSpecies != null) return parsedSpecies;

        // Fallback when parsing fails: use the first token without '=' that names a known species.
        for (String token : text.split("\\s+")) {
            // For "level=5 pikachu", level=5 is skipped and pikachu is looked up.
            if (token.isBlank() || token.indexOf('=') >= 0) continue;
            try {
                Species species = PokemonSpecies.INSTANCE.getByName(PokemonIdUtil.normalizeSpeciesKey(token));
                if (species != null) return species;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Builds a team member from a simple id or properties string. Invalid input falls back to
     * Charmander instead of failing.
     */
    public static ConfiguredPokemon createConfiguredPokemon(@Nullable String rawPropertiesText, int configuredLevel,
                                                            @Nullable String configuredGender,
                                                            @Nullable List<String> configuredMoves) {
        String raw = rawPropertiesText == null ? "" : rawPropertiesText.trim();
        // Levels below 1 become 1, e.g. 0 or -5 give 1. There is no upper bound here.
        int safeLevel = Math.max(1, configuredLevel);
        Pokemon pokemon = null;
        String storedText = raw;
        boolean fallback = false;
        Gender selectedGender = null;

        if (raw.isEmpty() || !hasAdvancedProperties(raw)) {
            Species species = findSpeciesByName(raw);
            if (species != null) {
                Set<Gender> genders = possibleGenders(species);
                selectedGender = selectGender(configuredGender, genders);
                pokemon = createLegacyPokemon(species, safeLevel);
                // The stored text becomes the lower-case species id rather than the input as
                // typed.
                storedText = simpleSpeciesPath(pokemon);
            }
        } else {
            PokemonProperties props = parseProperties(raw);
            Species species = speciesFromProperties(props);
            if (props != null && species != null) {
                Set<Gender> genders = possibleGenders(species);
                selectedGender = selectGender(configuredGender, genders);
                // Level and gender go into the properties before creation, and are set again on
                // the Pokémon below.
                try { props.setLevel(safeLevel); } catch (Throwable ignored) {}
                try { props.setGender(selectedGender); } catch (Throwable ignored) {}
                pokemon = createFromProperties(props);
            }
        }

        // Also taken when a Pokémon was created but has no readable species. Empty input always
        // ends up here.
        if (pokemon == null || safeSpecies(pokemon) == null) {
            fallback = true;
            Species fallbackSpecies = findSpeciesByName(FALLBACK_SPECIES);
            Set<Gender> genders = possibleGenders(fallbackSpecies);
            selectedGender = selectGender(configuredGender, genders);
            // If even the fallback species is not registered, a bare Pokemon is used, so pokemon
            // is never null after this block.
            pokemon = fallbackSpecies != null ? createLegacyPokemon(fallbackSpecies, safeLevel) : new Pokemon();
            // The stored text is replaced too, so unresolvable input is not saved back.
            storedText = FALLBACK_SPECIES;
        }

        // Level and gender are applied on every path, whichever builder produced the Pokémon.
        try { pokemon.setLevel(safeLevel); } catch (Throwable ignored) {}
        if (selectedGender == null) {
            selectedGender = selectGender(configuredGender, possibleGenders(safeSpecies(pokemon)));
        }
        try { pokemon.setGender(selectedGender); } catch (Throwable ignored) {}
        applyConfiguredMoves(pokemon, configuredMoves);
        // Healing comes last, after level, gender and moves are set.
        try { pokemon.heal(); } catch (Throwable ignored) {}

        return new ConfiguredPokemon(pokemon, storedText, fallback);
    }

    private static Pokemon createLegacyPokemon(Species species, int level) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species);
        pokemon.setLevel(Math.max(1, level));
        return pokemon;
    }

    @Nullable
    private static PokemonProperties parseProperties(String raw) {
        String normalized = normalizePropertiesText(raw);

        PokemonProperties parsed = invokeParser(normalized);
        // A parse counts only when its species resolves in the registry. A result naming an
        // unknown species is treated as a failed parse.
        if (parsed != null && speciesFromProperties(parsed) != null) {
            return parsed;
        }

        // If normalization removed/ignored something important, retry the original once before giving up.
        if (!normalized.equals(raw)) {
            parsed = invokeParser(raw);
            if (parsed != null && speciesFromProperties(parsed) != null) {
                return parsed;
            }
        }
        return null;
    }

    /**
     * Calls a static {@code PokemonProperties.parse(...)} if present, otherwise the Kotlin
     * {@code PokemonProperties.Companion.parse(...)}, both through reflection.
     */
    @Nullable
    private static PokemonProperties invokeParser(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }

        try {
            // A missing static parse falls through to the Companion lookup below. Any other
            // failure of the static call returns null without trying the companion.
            Method staticParse = PokemonProperties.class.getMethod("parse", String.class);
            Object parsed = staticParse.invoke(null, text);
            return parsed instanceof PokemonProperties properties ? properties : null;
        } catch (NoSuchMethodException ignored) {
            // No static parse; try the Kotlin companion API.
        } catch (Throwable ignored) {
            return null;
        }

        try {
            Object companion = PokemonProperties.class.getField("Companion").get(null);
            Method companionParse = companion.getClass().getMethod("parse", String.class);
            Object parsed = companionParse.invoke(companion, text);
            return parsed instanceof PokemonProperties properties ? properties : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static Pokemon createFromProperties(@Nullable PokemonProperties props) {
        if (props == null) return null;
        try {
            // Only a missing no-argument create moves on to the one-argument search. Any other
            // failure returns null.
            Method create = props.getClass().getMethod("create");
            Object created = create.invoke(props);
            return created instanceof Pokemon pokemon ? pokemon : null;
        } catch (NoSuchMethodException ignored) {
            // No no-argument create(); try a one-argument create() with null.
        } catch (Throwable ignored) {
            return null;
        }

        try {
            for (Method method : props.getClass().getMethods()) {
                if (!"create".equals(method.getName()) || method.getParameterCount() != 1) continue;
                // Every one-argument create is tried with null, and the first one that yields a
                // Pokemon wins. An exception from any of them ends the whole search, because the
                // catch sits outside the loop.
                Object created = method.invoke(props, new Object[]{null});
                if (created instanceof Pokemon pokemon) {
                    return pokemon;
                }
            }
        } catch (Throwable ignored) {}

        return null;
    }

    @Nullable
    private static Species speciesFromProperties(@Nullable PokemonProperties props) {
        if (props == null) return null;
        try {
            Method getter = props.getClass().getMethod("getSpecies");
            Object raw = getter.invoke(props);
            // The species property must be a non-blank String. Any other value type yields null.
            if (!(raw instanceof String speciesText) || speciesText.isBlank()) return null;
            return findSpeciesByName(speciesText);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static Species findSpeciesByName(@Nullable String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            return PokemonSpecies.INSTANCE.getByName(PokemonIdUtil.normalizeSpeciesKey(raw));
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static Species safeSpecies(@Nullable Pokemon pokemon) {
        try {
            return pokemon == null ? null : pokemon.getSpecies();
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static Set<Gender> possibleGenders(@Nullable Species species) {
        try {
            return species == null ? null : species.getPossibleGenders();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Normalises boolean-valued {@code key=value} tokens in a whitespace-separated properties string.
     * Native boolean properties keep {@code key=true}/{@code key=false}; other keys with a true value
     * become bare flags and those with a false value are dropped. All other tokens are kept as they are.
     */
    public static String normalizePropertiesText(@Nullable String raw) {
        if (raw == null || raw.isBlank()) return "";

        ArrayList<String> normalized = new ArrayList<>();
        for (String token : raw.trim().split("\\s+")) {
            String trimmed = token.trim();
            if (trimmed.isEmpty()) continue;

            int equals = trimmed.indexOf('=');
            // Tokens without '=', or with '=' first or last (e.g. "=x" or "level="), pass through
            // unchanged.
            if (equals <= 0 || equals >= trimmed.length() - 1) {
                normalized.add(trimmed);
                continue;
            }

            String key = trimmed.substring(0, equals).trim();
            String value = trimmed.substring(equals + 1).trim();
            Boolean booleanValue = parseBooleanLiteral(value);
            // Non-boolean values such as "level=42" are kept as written.
            if (key.isEmpty() || booleanValue == null) {
                normalized.add(trimmed);
                continue;
            }

            String lowerKey = key.toLowerCase(Locale.ROOT);
            // The native check lowercases the key, but the written token keeps the key's own
            // casing. For example, "Shiny=Y" becomes "Shiny=true", "uncatchable=on" becomes
            // "uncatchable", and "foo=off" is dropped.
            if (NATIVE_BOOLEAN_PROPERTIES.contains(lowerKey)) {
                // Native boolean properties keep an explicit key=true/key=false.
                normalized.add(key + "=" + booleanValue);
            } else if (booleanValue) {
                // Other true flags are written as a bare key.
                normalized.add(key);
            }
            // Other false flags are omitted.
        }
        // Tokens are rejoined with single spaces. The result is empty when every token was
        // dropped.
        return String.join(" ", normalized);
    }

    @Nullable
    private static Boolean parseBooleanLiteral(String value) {
        if (value == null) return null;
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // Matching is case-insensitive after trimming. Anything else, including digits, is not
            // treated as a boolean here.
            case "true", "yes", "y", "on" -> true;
            case "false", "no", "n", "off" -> false;
            default -> null;
        };
    }

    /**
     * Converts a configured gender string into a Cobblemon Gender value. "random" picks a weighted
     * random gender from the allowed set; unknown values use the default allowed gender. The result is
     * clamped to the allowed set when one is given.
     */
    public static Gender selectGender(@Nullable String rawGender, @Nullable Set<Gender> allowed) {
        String raw = rawGender == null ? "" : rawGender.trim().toLowerCase(Locale.ROOT);
        Gender selected = switch (raw) {
            case "m", "male" -> Gender.MALE;
            case "f", "female" -> Gender.FEMALE;
            case "n", "none", "genderless", "gless", "x" -> Gender.GENDERLESS;
            case "random" -> randomAllowedGender(allowed);
            default -> defaultGenderFromAllowed(allowed);
        };

        // A choice outside the allowed set is replaced by the default, e.g. "female" for a
        // male-only species gives MALE. A null or empty set accepts any choice.
        if (allowed == null || allowed.isEmpty() || allowed.contains(selected)) return selected;
        return defaultGenderFromAllowed(allowed);
    }

    public static Gender defaultGenderFromAllowed(@Nullable Set<Gender> allowed) {
        // Preference order is male, female, then genderless. With no set, male.
        if (allowed == null || allowed.isEmpty()) return Gender.MALE;
        if (allowed.contains(Gender.MALE)) return Gender.MALE;
        if (allowed.contains(Gender.FEMALE)) return Gender.FEMALE;
        if (allowed.contains(Gender.GENDERLESS)) return Gender.GENDERLESS;
        return allowed.iterator().next();
    }

    private static Gender randomAllowedGender(@Nullable Set<Gender> allowed) {
        if (allowed == null || allowed.isEmpty()) return Gender.MALE;
        // Weights are 50 male, 40 female and 10 genderless, counted only for allowed genders. With
        // male and female allowed the total is 90: rolls 0 to 49 give male (about 56%) and 50 to
        // 89 give female. With only genderless allowed the result is always genderless.
        int male = allowed.contains(Gender.MALE) ? 50 : 0;
        int female = allowed.contains(Gender.FEMALE) ? 40 : 0;
        int genderless = allowed.contains(Gender.GENDERLESS) ? 10 : 0;
        int total = male + female + genderless;
        // Zero only when the set holds none of the three genders weighted above.
        if (total <= 0) return defaultGenderFromAllowed(allowed);

        int roll = ThreadLocalRandom.current().nextInt(total);
        if (roll < male) return Gender.MALE;
        if (roll < male + female) return Gender.FEMALE;
        return Gender.GENDERLESS;
    }

    /**
     * Applies up to four configured move ids to a created Cobblemon Pokémon. Invalid ids are ignored.
     * If no valid move is supplied, the existing moveset is kept.
     */
    private static void applyConfiguredMoves(Pokemon pokemon, @Nullable List<String> moveIds) {
        List<String> validMoveIds = new ArrayList<>();
        if (moveIds != null) {
            for (String raw : moveIds) {
                if (raw == null || raw.isBlank()) continue;
                // Ids are lower-cased with spaces turned into underscores, e.g. "Thunder Punch"
                // becomes "thunder_punch". Unknown ids are skipped and do not count toward the
                // limit of four. Entries after the fourth valid one are ignored.
                String id = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
                if (Moves.INSTANCE.getByName(id) != null) {
                    validMoveIds.add(id);
                }
                if (validMoveIds.size() >= 4) break;
            }
        }
        if (validMoveIds.isEmpty()) return;

        try {
            MoveSet moveSet = pokemon.getMoveSet();
            // The old moveset is cleared only once at least one valid id exists. New moves fill
            // slots from 0 upward.
            moveSet.clear();
            for (int i = 0; i < validMoveIds.size(); i++) {
                MoveTemplate template = Moves.INSTANCE.getByName(validMoveIds.get(i));
                if (template != null) {
                    moveSet.setMove(i, template.create());
                }
            }
        } catch (Throwable ignored) {}
    }

    /** Returns the current move ids, capped to four. */
    public static List<String> extractMoveIds(Pokemon pokemon) {
        List<String> result = new ArrayList<>();
        if (pokemon == null) return result;
        try {
            for (Move move : pokemon.getMoveSet().getMoves()) {
                if (move == null) continue;
                // The template name is preferred over the move name. Ids get the same
                // normalization applyConfiguredMoves uses, so extracted ids can be passed back in.
                String id = move.getTemplate() != null ? move.getTemplate().getName() : move.getName();
                if (id == null || id.isBlank()) continue;
                result.add(id.toLowerCase(Locale.ROOT).replace(' ', '_'));
                if (result.size() >= 4) break;
            }
        } catch (Throwable ignored) {}
        return result;
    }
}
