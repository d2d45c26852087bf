// Stand-in for Cobblemon's AIBattleActor (not the real library): an actor whose choices come from
// a BattleAI. The battle simulates nothing, so the host asks it for a choice (requestChoice).
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

public abstract class AIBattleActor extends BattleActor {
    private final BattleAI battleAI;

    protected AIBattleActor(UUID uuid, List<BattlePokemon> pokemonList, BattleAI battleAI) {
        super(uuid, pokemonList);
        this.battleAI = battleAI;
    }

    /**
     * Asks the AI what the Pokémon in this active slot does, as a battle request would: with the
     * moveset of its current Pokémon, or none when it must switch. The answer is checked and
     * carried out by the battle (a switch sends the new Pokémon out, a move uses a PP); an illegal
     * answer throws IllegalStateException.
     */
    public ShowdownActionResponse requestChoice(ActiveBattlePokemon active, boolean forceSwitch) {
        BattlePokemon current = active.getBattlePokemon();
        ShowdownMoveset moveset = forceSwitch || current == null ? null : ShowdownMoveset.of(current);
        ShowdownActionResponse response = battleAI.choose(active, getBattle(), getSide(), moveset, forceSwitch);
        getBattle().carryOut(active, moveset, forceSwitch, response);
        return response;
    }
}
