// Stand-in for Cobblemon's LearnsetQuery (not the real library).
package com.cobblemon.mod.common.api.pokemon.moves;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

import java.util.List;

public interface LearnsetQuery {
    Companion Companion = new Companion();

    boolean canLearn(MoveTemplate move, Learnset learnset);

    final class Companion {
        /** Learnable by level-up (any level) or otherwise. */
        private final LearnsetQuery any = (move, learnset) -> {
            if (move == null || learnset == null) return false;
            for (List<MoveTemplate> atLevel : learnset.getLevelUpMoves().values()) {
                if (atLevel.contains(move)) return true;
            }
            // Only level-up and tutor lists are checked here; Cobblemon's ANY also checks TM and
            // egg moves.
            return learnset.getTutorMoves().contains(move);
        };

        private Companion() {}

        public LearnsetQuery getANY() { return any; }
    }
}
