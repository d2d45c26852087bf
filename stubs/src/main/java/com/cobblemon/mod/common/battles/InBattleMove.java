// Stand-in for Cobblemon's InBattleMove (not the real library): one move offered in a battle request.
package com.cobblemon.mod.common.battles;

public class InBattleMove {
    private final String id;
    private final int pp;
    private final MoveTarget target;
    private final boolean disabled;

    public InBattleMove(String id, int pp, MoveTarget target, boolean disabled) {
        this.id = id;
        this.pp = pp;
        this.target = target;
        this.disabled = disabled;
    }

    public String getId() { return id; }

    public MoveTarget getTarget() { return target; }

    public boolean canBeUsed() { return !disabled && pp > 0; }

    /** Struggle, offered when nothing else is left, must be used. */
    public boolean mustBeUsed() { return "struggle".equals(id); }
}
