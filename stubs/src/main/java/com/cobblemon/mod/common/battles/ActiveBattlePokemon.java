// Stand-in for Cobblemon's ActiveBattlePokemon (not the real library): one active slot of an actor.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

public class ActiveBattlePokemon implements Targetable {
    private final BattleActor actor;
    private final int slot;
    private BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattleActor actor, int slot) {
        this.actor = actor;
        this.slot = slot;
    }

    public BattleActor getActor() { return actor; }

    public PokemonBattle getBattle() { return actor.getBattle(); }

    public BattlePokemon getBattlePokemon() { return battlePokemon; }

    public void setBattlePokemon(BattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }

    /** No Pokémon in the slot, or it has fainted. */
    public boolean isGone() {
        return battlePokemon == null || battlePokemon.getHealth() <= 0;
    }

    @Override
    public String getPNX() {
        return actor.getShowdownId() + (char) ('a' + slot);
    }

    @Override
    public boolean isAllied(Targetable other) {
        return other instanceof ActiveBattlePokemon o && o.actor.getSide() == actor.getSide();
    }

    @Override
    public boolean hasPokemon() {
        return battlePokemon != null;
    }

    /** Every slot a move with this target hits without a choice of target, else null. */
    public List<Targetable> getMultiTargetList(MoveTarget target) {
        return target.multiTargets(this);
    }
}
