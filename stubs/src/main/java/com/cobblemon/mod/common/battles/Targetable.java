// Stand-in for Cobblemon's Targetable (not the real library): something a move can aim at.
package com.cobblemon.mod.common.battles;

public interface Targetable {
    /** Position in the battle, e.g. "p2a". */
    String getPNX();

    boolean isAllied(Targetable other);

    boolean hasPokemon();
}
