// Stand-in for Cobblemon's FormData (not the real library): a species' standard form.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;

public final class FormData {
    private final List<ElementalType> types;
    private final Learnset moves;

    public FormData(List<ElementalType> types, Learnset moves) {
        this.types = types;
        this.moves = moves;
    }

    public Learnset getMoves() { return moves; }

    public List<ElementalType> getTypes() { return types; }
}
