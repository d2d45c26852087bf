/*
 * Collects a player's Cobblemon party as a list of non-null Pokémon and can turn it into battle
 * participants, keeping only members whose current health is above 0.
 */
package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

public class PokemonPartyUtils {

    public static List<Pokemon> getPlayerParty(class_3222 player) {
        List<Pokemon> pokemons = new ArrayList<>();
        try {
            // Any exception while fetching the party or its slots is swallowed, so the caller gets
            // the members read so far, possibly an empty list.
            PlayerPartyStore partyStore = Cobblemon.INSTANCE.getStorage().getParty(player.method_5667(), player.method_5682().method_30611());

            for (int i = 0; i < partyStore.size(); i++) {
                Pokemon pokemon = partyStore.get(i);
                // Empty slots are skipped, so list indices need not match party slot numbers.
                if (pokemon != null) {
                    pokemons.add(pokemon);
                }
            }
        } catch (Exception e) {
            // Errors are ignored; whatever was collected so far is returned
        }
        return pokemons;
    }

    public static List<BattlePokemon> wrapAsBattlePokemons(List<Pokemon> pokemons) {
        // Each BattlePokemon gets the same Pokémon for both arguments and a factory that returns
        // null; toList() yields an unmodifiable list.
        return pokemons.stream()
                .filter(p -> p.getCurrentHealth() > 0)
                .map(p -> new BattlePokemon(p, p, (PokemonEntity entity) -> null))
                .toList();
    }
}
