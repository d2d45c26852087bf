// Stand-in for Cobblemon's Move (not the real library): a move a Pokémon knows, with its PP.
package com.cobblemon.mod.common.api.moves;

public final class Move {
    private final MoveTemplate template;
    private int currentPp;

    public Move(MoveTemplate template, int currentPp) {
        this.template = template;
        this.currentPp = currentPp;
    }

    public MoveTemplate getTemplate() { return template; }

    public String getName() { return template.getName(); }

    public int getCurrentPp() { return currentPp; }

    public void setCurrentPp(int pp) { this.currentPp = Math.max(0, Math.min(pp, getMaxPp())); }

    public int getMaxPp() { return template.getPp(); }
}
