// Stand-in for Cobblemon's UncatchableProperty (not the real library): marks a Pokémon that can't
// be captured through its custom properties.
package com.cobblemon.mod.common.pokemon.properties;

import com.cobblemon.mod.common.api.properties.CustomPokemonProperty;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class UncatchableProperty {
    public static final UncatchableProperty INSTANCE = new UncatchableProperty();

    private static final Flag UNCATCHABLE = new Flag(true);
    private static final Flag CATCHABLE = new Flag(false);

    private UncatchableProperty() {}

    public CustomPokemonProperty uncatchable() { return UNCATCHABLE; }

    public CustomPokemonProperty catchable() { return CATCHABLE; }

    public boolean isUncatchable(Pokemon pokemon) {
        return pokemon.getCustomProperties().contains(UNCATCHABLE);
    }

    private record Flag(boolean value) implements CustomPokemonProperty {
        @Override
        public void apply(Pokemon pokemon) {
            pokemon.getCustomProperties().removeIf(p -> p instanceof Flag);
            if (value) pokemon.getCustomProperties().add(this);
        }
    }
}
