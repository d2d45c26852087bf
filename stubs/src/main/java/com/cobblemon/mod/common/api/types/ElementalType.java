// Stand-in for Cobblemon's ElementalType (not the real library): a type and its attack multipliers.
package com.cobblemon.mod.common.api.types;

import java.util.Map;

public final class ElementalType {
    private final String name;
    private final Map<String, Double> attackMultipliers;

    ElementalType(String name, Map<String, Double> attackMultipliers) {
        this.name = name;
        this.attackMultipliers = attackMultipliers;
    }

    public String getName() {
        return name;
    }

    /** Multiplier of a move of this type against a defender of the given type. */
    public double multiplierAgainst(ElementalType defender) {
        return attackMultipliers.getOrDefault(defender.getName(), 1.0);
    }

    @Override
    public String toString() {
        return name;
    }
}
