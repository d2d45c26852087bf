// Stand-in for Cobblemon's SwitchActionResponse (not the real library): switch to another Pokémon.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public class SwitchActionResponse extends ShowdownActionResponse {
    private final UUID newPokemonId;

    public SwitchActionResponse(UUID newPokemonId) {
        this.newPokemonId = newPokemonId;
    }

    public UUID getNewPokemonId() { return newPokemonId; }

    @Override
    public String toString() { return "switch " + newPokemonId; }
}
