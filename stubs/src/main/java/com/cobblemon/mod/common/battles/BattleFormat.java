// Stand-in for Cobblemon's BattleFormat (not the real library): how many Pokémon each actor has out.
package com.cobblemon.mod.common.battles;

public final class BattleFormat {
    public static final Companion Companion = new Companion();

    /**
     * Slots per actor is all this stub keeps; Cobblemon's format also carries a battle type and
     * rule set.
     */
    private final int slotsPerActor;

    private BattleFormat(int slotsPerActor) {
        this.slotsPerActor = slotsPerActor;
    }

    public int getSlotsPerActor() { return slotsPerActor; }

    public static final class Companion {
        private final BattleFormat singles = new BattleFormat(1);
        private final BattleFormat doubles = new BattleFormat(2);
        private final BattleFormat triples = new BattleFormat(3);

        private Companion() {}

        public BattleFormat getGEN_9_SINGLES() { return singles; }

        public BattleFormat getGEN_9_DOUBLES() { return doubles; }

        public BattleFormat getGEN_9_TRIPLES() { return triples; }
    }
}
