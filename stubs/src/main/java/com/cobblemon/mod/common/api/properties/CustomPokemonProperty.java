// Stand-in for Cobblemon's CustomPokemonProperty (not the real library): a property applied to a Pokémon.
package com.cobblemon.mod.common.api.properties;

import com.cobblemon.mod.common.pokemon.Pokemon;

public interface CustomPokemonProperty {
    void apply(Pokemon pokemon);
}
