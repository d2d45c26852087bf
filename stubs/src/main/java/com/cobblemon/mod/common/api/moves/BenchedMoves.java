// Stand-in for Cobblemon's BenchedMoves (not the real library): the moves a Pokémon can remember.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BenchedMoves implements Iterable<BenchedMove> {
    private final List<BenchedMove> moves = new ArrayList<>();

    /** A move already benched is not added twice. */
    public void add(BenchedMove move) {
        for (BenchedMove m : moves) if (m.getMoveTemplate() == move.getMoveTemplate()) return;
        moves.add(move);
    }

    @Override
    public Iterator<BenchedMove> iterator() {
        return moves.iterator();
    }
}
