/*
 * Switches Cobblemon's uncatchable property on a Pokémon or off for a group, ignoring any
 * exception the property throws.
 */
package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.properties.UncatchableProperty;

public final class NpcCaptureGuards {
    private NpcCaptureGuards() {}

    public static void applyUncatchable(Pokemon pokemon) {
        if (pokemon == null) return;
        try {
            UncatchableProperty.INSTANCE.uncatchable().apply(pokemon);
        } catch (Throwable ignored) {
        }
    }

    public static void clearUncatchable(Iterable<Pokemon> pokemons) {
        if (pokemons == null) return;
        // Null elements are passed to apply as well. Any exception per Pokémon is swallowed and
        // the loop continues.
        for (Pokemon p : pokemons) {
            try {
                UncatchableProperty.INSTANCE.catchable().apply(p);
            } catch (Throwable ignored) {
            }
        }
    }
}
