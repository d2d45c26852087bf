// Stand-in for Cobblemon's MoveActionResponse (not the real library): use a move, at a target.
package com.cobblemon.mod.common.battles;

public class MoveActionResponse extends ShowdownActionResponse {
    private final String moveName;
    private final String targetPnx;

    public MoveActionResponse(String moveName, String targetPnx, String gimmickID) {
        this.moveName = moveName;
        this.targetPnx = targetPnx;
    }

    public String getMoveName() { return moveName; }

    public String getTargetPnx() { return targetPnx; }

    @Override
    public String toString() { return "move " + moveName + (targetPnx == null ? "" : " " + targetPnx); }
}
