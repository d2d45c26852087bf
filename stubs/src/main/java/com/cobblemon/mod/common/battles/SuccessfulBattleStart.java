// Stand-in for Cobblemon's SuccessfulBattleStart (not the real library).
package com.cobblemon.mod.common.battles;

public final class SuccessfulBattleStart extends BattleStartResult {
}
