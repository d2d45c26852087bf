// Stand-in for Cobblemon's PCBox (not the real library): 30 slots of a PC.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PCBox implements Iterable<Pokemon> {
    public static final int SLOTS = 30;

    private final Pokemon[] slots = new Pokemon[SLOTS];

    boolean add(Pokemon pokemon) {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }

    boolean remove(Pokemon pokemon) {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == pokemon) {
                slots[i] = null;
                return true;
            }
        }
        return false;
    }

    /** The Pokémon in slot order, empty slots left out. */
    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> out = new ArrayList<>();
        for (Pokemon p : slots) if (p != null) out.add(p);
        return out.iterator();
    }
}
