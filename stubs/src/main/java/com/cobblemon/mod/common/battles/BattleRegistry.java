// Stand-in for Cobblemon's BattleRegistry (not the real library): the battles going on, between
// actors; starts them and finds a player's battle. Battles still going are stopped with the server.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3222;

public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();

    private static final Map<UUID, PokemonBattle> BATTLES = new HashMap<>();

    static {
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            for (PokemonBattle battle : List.copyOf(BATTLES.values())) battle.stop();
        });
    }

    private BattleRegistry() {}

    /**
     * Starts a battle between the two sides: refused when a player is already battling or an
     * actor has no Pokémon able to fight. The first able Pokémon of each actor is sent out.
     */
    public BattleStartResult startBattle(BattleFormat format, BattleSide side1, BattleSide side2, boolean silent) {
        List<String> errors = new ArrayList<>();
        List<BattleActor> actors = new ArrayList<>(List.of(side1.getActors()));
        actors.addAll(List.of(side2.getActors()));
        for (BattleActor actor : actors) {
            for (UUID player : actor.getPlayerUUIDs()) {
                if (getBattleByParticipatingPlayerId(player) != null) errors.add("already_in_battle " + player);
            }
            boolean able = false;
            for (BattlePokemon p : actor.getPokemonList()) able |= p.getHealth() > 0;
            if (!able) errors.add("no_pokemon " + actor.getUuid());
        }
        if (!errors.isEmpty()) return new ErroredBattleStart(errors);
        PokemonBattle battle = new PokemonBattle(format, side1, side2);
        BATTLES.put(battle.getBattleId(), battle);
        battle.start();
        return new SuccessfulBattleStart();
    }

    public PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public PokemonBattle getBattleByParticipatingPlayerId(UUID playerId) {
        for (PokemonBattle battle : BATTLES.values()) {
            if (battle.getPlayerUUIDs().contains(playerId)) return battle;
        }
        return null;
    }

    public void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
    }
}
