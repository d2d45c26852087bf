// Stand-in for Cobblemon's PlayerPartyStore (not the real library): a player's six party slots.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];

    public int size() { return slots.length; }

    /** The Pokémon in the slot (0 to 5), or null when it is empty. */
    public Pokemon get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    /** Puts the Pokémon in the first empty slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }

    /** Empties the Pokémon's slot; false when it is not in the party. */
    public boolean remove(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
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
