// Stand-in for Cobblemon's BenchedMove (not the real library): a learned move kept off the moveset.
package com.cobblemon.mod.common.api.moves;

public final class BenchedMove {
    private final MoveTemplate moveTemplate;

    public BenchedMove(MoveTemplate moveTemplate, int ppRaisedStages) {
        this.moveTemplate = moveTemplate;
    }

    public MoveTemplate getMoveTemplate() { return moveTemplate; }
}
