// Stand-in for Cobblemon's MoveTarget (not the real library): what a move can aim at, by its
// Showdown name.
package com.cobblemon.mod.common.battles;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public enum MoveTarget {
    normal(true), any(true), randomNormal(false), self(false), allAdjacent(false), allAdjacentFoes(false);

    private final boolean chosen;

    MoveTarget(boolean chosen) {
        this.chosen = chosen;
    }

    /** For a move whose user picks a target: the slots it may pick; null otherwise. */
    public Function1<Targetable, List<Targetable>> getTargetList() {
        return user -> chosen && user instanceof ActiveBattlePokemon active ? slots(active, false, true) : null;
    }

    List<Targetable> multiTargets(ActiveBattlePokemon user) {
        return switch (this) {
            case self -> List.of(user);
            case allAdjacent -> slots(user, true, true);
            case allAdjacentFoes, randomNormal -> slots(user, false, true);
            default -> null;
        };
    }

    private static List<Targetable> slots(ActiveBattlePokemon user, boolean allies, boolean foes) {
        List<Targetable> out = new ArrayList<>();
        for (ActiveBattlePokemon slot : user.getBattle().getActivePokemon()) {
            if (slot == user) continue;
            boolean allied = slot.isAllied(user);
            if ((allied && allies) || (!allied && foes)) out.add(slot);
        }
        return out;
    }
}
