// Stand-in for Cobblemon's BattlePokemon (not the real library): a Pokémon taking part in a battle.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BattlePokemon {
    private final Pokemon effectedPokemon;
    private final Function1<PokemonEntity, Unit> postBattleEntityOperation;
    private final Set<BattlePokemon> facedOpponents = new LinkedHashSet<>();
    private boolean sentOut;

    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon,
                         Function1<PokemonEntity, Unit> postBattleEntityOperation) {
        this.effectedPokemon = effectedPokemon;
        this.postBattleEntityOperation = postBattleEntityOperation;
    }

    /** The Pokémon as it is in this battle (its health, moves and held item). */
    public Pokemon getEffectedPokemon() { return effectedPokemon; }

    public Function1<PokemonEntity, Unit> getPostBattleEntityOperation() { return postBattleEntityOperation; }

    public UUID getUuid() { return effectedPokemon.getUuid(); }

    public int getHealth() { return effectedPokemon.getCurrentHealth(); }

    public int getMaxHealth() { return effectedPokemon.getMaxHealth(); }

    public PokemonEntity getEntity() { return effectedPokemon.getEntity(); }

    /** True while it stands in one of its actor's active slots. */
    public boolean isSentOut() { return sentOut; }

    public void setSentOut(boolean sentOut) { this.sentOut = sentOut; }

    /** The opposing Pokémon that were out while this one was. */
    public Set<BattlePokemon> getFacedOpponents() { return facedOpponents; }
}
