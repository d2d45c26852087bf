// Stand-in for Cobblemon's BattleStartResult (not the real library): the battle that started
// (SuccessfulBattleStart), or why none did (ErroredBattleStart).
package com.cobblemon.mod.common.battles;

public abstract class BattleStartResult {
}
