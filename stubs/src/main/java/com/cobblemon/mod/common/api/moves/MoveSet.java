// Stand-in for Cobblemon's MoveSet (not the real library): the four move slots of a Pokémon.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.List;

public final class MoveSet {
    public static final int MOVE_COUNT = 4;

    private final Move[] moves = new Move[MOVE_COUNT];

    /** The known moves in slot order, empty slots left out. */
    public List<Move> getMoves() {
        List<Move> out = new ArrayList<>();
        for (Move move : moves) if (move != null) out.add(move);
        return out;
    }

    public void setMove(int index, Move move) {
        moves[index] = move;
    }

    public void clear() {
        for (int i = 0; i < MOVE_COUNT; i++) moves[i] = null;
    }

    public boolean hasSpace() {
        for (Move move : moves) if (move == null) return true;
        return false;
    }

    /** Puts the move in the first empty slot; false when all four are taken. */
    public boolean add(Move move) {
        for (int i = 0; i < MOVE_COUNT; i++) {
            if (moves[i] == null) {
                moves[i] = move;
                return true;
            }
        }
        return false;
    }
}
