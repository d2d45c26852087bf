// Stand-in for Cobblemon's BattleVictoryEvent (not the real library).
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

public class BattleVictoryEvent {
    private final PokemonBattle battle;
    /**
     * Only the winners are kept here; Cobblemon's event also carries the losers.
     */
    private final List<BattleActor> winners;

    public BattleVictoryEvent(PokemonBattle battle, List<BattleActor> winners) {
        this.battle = battle;
        this.winners = winners;
    }

    public PokemonBattle getBattle() { return battle; }

    public List<BattleActor> getWinners() { return winners; }
}
