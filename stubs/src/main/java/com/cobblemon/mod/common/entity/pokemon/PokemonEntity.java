// Stand-in for Cobblemon's PokemonEntity (not the real library): a Pokémon out in the world. The
// server-side entity carries its Pokemon; a client copy has none.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;

public class PokemonEntity extends class_1314 {
    private Pokemon pokemon;

    public PokemonEntity(class_1299<? extends PokemonEntity> type, class_1937 world) {
        super(type, world);
    }

    public Pokemon getPokemon() { return pokemon; }

    public void setPokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
        if (pokemon != null) pokemon.setEntity(this);
    }

    /** Takes the Pokémon back: the entity leaves the world and the Pokémon is no longer out. */
    public CompletableFuture<Pokemon> recallWithAnimation() {
        if (pokemon != null && pokemon.getEntity() == this) pokemon.setEntity(null);
        this.method_31472();
        return CompletableFuture.completedFuture(pokemon);
    }
}
