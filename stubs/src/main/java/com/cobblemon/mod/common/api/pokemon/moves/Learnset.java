// Stand-in for Cobblemon's Learnset (not the real library): level-up moves and other learnable moves.
package com.cobblemon.mod.common.api.pokemon.moves;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Learnset {
    private final TreeMap<Integer, List<MoveTemplate>> levelUpMoves = new TreeMap<>();
    private final List<MoveTemplate> tutorMoves = new ArrayList<>();

    public Learnset(Map<Integer, List<MoveTemplate>> levelUpMoves, List<MoveTemplate> tutorMoves) {
        this.levelUpMoves.putAll(levelUpMoves);
        this.tutorMoves.addAll(tutorMoves);
    }

    public Map<Integer, List<MoveTemplate>> getLevelUpMoves() { return levelUpMoves; }

    public List<MoveTemplate> getTutorMoves() { return tutorMoves; }

    /** Level-up moves learned at or below the level, in the order they are learned. */
    public List<MoveTemplate> getLevelUpMovesUpTo(int level) {
        List<MoveTemplate> out = new ArrayList<>();
        for (List<MoveTemplate> atLevel : levelUpMoves.headMap(level, true).values()) {
            for (MoveTemplate move : atLevel) if (!out.contains(move)) out.add(move);
        }
        return out;
    }
}
