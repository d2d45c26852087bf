// Stand-in for Cobblemon's ShowdownMoveset (not the real library): the moves a battle request
// offers an active Pokémon.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;

public class ShowdownMoveset {
    private final List<InBattleMove> moves;

    public ShowdownMoveset(List<InBattleMove> moves) {
        this.moves = moves;
    }

    public List<InBattleMove> getMoves() { return moves; }

    /** The Pokémon's known moves with their PP; Struggle alone when none has PP left. */
    public static ShowdownMoveset of(BattlePokemon pokemon) {
        List<InBattleMove> moves = new ArrayList<>();
        boolean anyPp = false;
        for (Move move : pokemon.getEffectedPokemon().getMoveSet().getMoves()) {
            moves.add(new InBattleMove(move.getName(), move.getCurrentPp(), move.getTemplate().getTarget(), false));
            anyPp |= move.getCurrentPp() > 0;
        }
        if (!anyPp) {
            MoveTemplate struggle = Moves.INSTANCE.getByName("struggle");
            moves = new ArrayList<>(List.of(new InBattleMove("struggle", 1, struggle.getTarget(), false)));
        }
        return new ShowdownMoveset(moves);
    }
}
