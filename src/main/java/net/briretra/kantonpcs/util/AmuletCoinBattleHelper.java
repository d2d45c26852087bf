/*
 * Checks whether any party member on a player's battle side holds KItems.AMULET_COIN and took part
 * in the battle. It walks the actor's list and filters holders with hasAmuletCoin. Each holder is
 * then tested with participated, and the first match returns true. Null or empty inputs give
 * false, and every read of the battle objects is caught, so an error counts as "no".
 */
package net.briretra.kantonpcs.util;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

import net.briretra.kantonpcs.item.KItems;

public final class AmuletCoinBattleHelper {

    private AmuletCoinBattleHelper() {

    }

    public static boolean playerHasParticipatingAmuletCoin(PlayerBattleActor playerActor) {
        if (playerActor == null) {
            return false;
        }

        List<BattlePokemon> party = playerActor.getPokemonList();
        if (party == null || party.isEmpty()) {
            return false;
        }

        // Participation is tested only for holders, and the first qualifying holder ends the loop,
        // so several holders give the same answer as one.
        for (BattlePokemon battlePokemon : party) {
            if (battlePokemon == null) {
                continue;
            }

            if (!hasAmuletCoin(battlePokemon)) {
                continue;
            }

            if (participated(playerActor, battlePokemon)) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasAmuletCoin(BattlePokemon battlePokemon) {
        try {
            // The empty-stack test comes before the item comparison; catching Throwable turns any
            // failure while reading the held item into "not holding it".
            return battlePokemon.getEffectedPokemon() != null
                    && !battlePokemon.getEffectedPokemon().heldItem().method_7960()
                    && battlePokemon.getEffectedPokemon().heldItem().method_7909() == KItems.AMULET_COIN;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Three independent tests in turn: sent out, faced at least one opponent, or currently in an
     * active slot; the first two catches are empty, so an error there falls through to the next
     * test.
     */
    private static boolean participated(PlayerBattleActor playerActor, BattlePokemon battlePokemon) {
        try {
            if (battlePokemon.isSentOut()) {
                return true;
            }
        } catch (Throwable ignored) {

        }

        try {
            if (battlePokemon.getFacedOpponents() != null && !battlePokemon.getFacedOpponents().isEmpty()) {
                return true;
            }
        } catch (Throwable ignored) {

        }

        try {
            List<ActiveBattlePokemon> activePokemon = playerActor.getActivePokemon();
            if (activePokemon == null) {
                return false;
            }

            for (ActiveBattlePokemon active : activePokemon) {
                if (active == null || active.getBattlePokemon() == null) {
                    continue;
                }

                if (active.getBattlePokemon() == battlePokemon) {
                    return true;
                }

                // Matching by UUID as well as by identity also counts an active slot that holds a
                // different BattlePokemon object for the same Pokémon.
                if (active.getBattlePokemon().getUuid().equals(battlePokemon.getUuid())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }

        return false;
    }
}
