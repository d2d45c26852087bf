// Stand-in for Cobblemon's strong battle AI utilities (not the real library): the type chart.
package com.cobblemon.mod.common.battles.ai.strongBattleAI;

import com.cobblemon.mod.common.api.types.ElementalType;

public final class AIUtility {
    public static final AIUtility INSTANCE = new AIUtility();

    private AIUtility() {}

    /** Damage multiplier of an attack of one type against a defender of another (0, 0.5, 1 or 2). */
    public double getDamageMultiplier(ElementalType attackerType, ElementalType defenderType) {
        return attackerType.multiplierAgainst(defenderType);
    }
}
