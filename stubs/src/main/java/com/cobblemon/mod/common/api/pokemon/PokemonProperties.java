// Stand-in for Cobblemon's PokemonProperties (not the real library): "species key=value ..." text
// (level/lvl/l, gender/g, shiny/s, species, uncatchable; other keys ignored), applied to or used to
// create a Pokémon.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.properties.UncatchableProperty;

import java.util.Locale;

public final class PokemonProperties {
    private String species;
    private Integer level;
    private Gender gender;
    private Boolean shiny;
    private Boolean uncatchable;

    public static PokemonProperties parse(String text) {
        PokemonProperties props = new PokemonProperties();
        if (text == null) return props;
        for (String token : text.trim().split("\\s+")) {
            if (token.isEmpty()) continue;
            int eq = token.indexOf('=');
            String key = (eq < 0 ? token : token.substring(0, eq)).toLowerCase(Locale.ROOT);
            String value = eq < 0 ? null : token.substring(eq + 1);
            switch (key) {
                case "level", "lvl", "l" -> {
                    if (value != null) {
                        try { props.level = Integer.parseInt(value); } catch (NumberFormatException ignored) {}
                    }
                }
                case "gender", "g" -> {
                    if (value != null) props.gender = parseGender(value);
                }
                case "shiny", "s" -> props.shiny = value == null || Boolean.parseBoolean(value);
                case "uncatchable" -> props.uncatchable = value == null || Boolean.parseBoolean(value);
                case "species" -> {
                    if (value != null) props.species = value;
                }
                // Any other key with a value is dropped here; Cobblemon's parser also reads
                // further keys such as nature and ability.
                default -> {
                    if (eq < 0 && props.species == null) props.species = token;
                }
            }
        }
        return props;
    }

    private static Gender parseGender(String value) {
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "male", "m" -> Gender.MALE;
            case "female", "f" -> Gender.FEMALE;
            case "genderless", "n" -> Gender.GENDERLESS;
            default -> null;
        };
    }

    public String getSpecies() { return species; }

    public void setLevel(Integer level) { this.level = level; }

    public void setGender(Gender gender) { this.gender = gender; }

    private Species resolveSpecies() {
        if (species == null) return null;
        String name = species.toLowerCase(Locale.ROOT);
        if (name.startsWith("cobblemon:")) name = name.substring("cobblemon:".length());
        return PokemonSpecies.INSTANCE.getByName(name);
    }

    /** Sets on the Pokémon every property given here. */
    public void apply(Pokemon pokemon) {
        Species s = resolveSpecies();
        if (s != null) pokemon.setSpecies(s);
        if (level != null) pokemon.setLevel(level);
        if (gender != null) pokemon.setGender(gender);
        if (shiny != null) pokemon.setShiny(shiny);
        if (uncatchable != null) {
            (uncatchable ? UncatchableProperty.INSTANCE.uncatchable() : UncatchableProperty.INSTANCE.catchable()).apply(pokemon);
        }
    }

    /** A new Pokémon of these properties; throws for a missing or unknown species. */
    public Pokemon create() {
        Species s = resolveSpecies();
        if (s == null) throw new IllegalArgumentException("Unknown species: " + species);
        Pokemon pokemon = s.create(level == null ? 1 : level);
        apply(pokemon);
        return pokemon;
    }
}
