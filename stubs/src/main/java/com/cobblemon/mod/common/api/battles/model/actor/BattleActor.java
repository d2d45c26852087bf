// Stand-in for Cobblemon's BattleActor (not the real library): one participant of a battle, with
// its Pokémon and its active slots.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_5250;

public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    private PokemonBattle battle;
    private BattleSide side;
    private String showdownId = "";

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = new ArrayList<>(pokemonList);
    }

    public UUID getUuid() { return uuid; }

    public List<BattlePokemon> getPokemonList() { return pokemonList; }

    public List<ActiveBattlePokemon> getActivePokemon() { return activePokemon; }

    public PokemonBattle getBattle() { return battle; }

    public BattleSide getSide() { return side; }

    /** "p1" to "p4", its place in the battle. */
    public String getShowdownId() { return showdownId; }

    /** Called by the battle when it takes this actor in. */
    public void setupForBattle(PokemonBattle battle, BattleSide side, String showdownId, int activeSlots) {
        this.battle = battle;
        this.side = side;
        this.showdownId = showdownId;
        activePokemon.clear();
        for (int i = 0; i < activeSlots; i++) activePokemon.add(new ActiveBattlePokemon(this, i));
    }

    /** The players this actor stands for. */
    public List<UUID> getPlayerUUIDs() { return List.of(); }

    public abstract ActorType getType();

    public abstract class_5250 getName();

    public abstract class_5250 nameOwned(String pokemonName);

    /** Receives each battle message Cobblemon sends this actor. */
    public void sendUpdate(NetworkPacket<?> packet) {
    }
}
