// Stand-in for Cobblemon's PlayerBattleActor (not the real library): a player in a battle.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public class PlayerBattleActor extends BattleActor implements EntityBackedBattleActor<class_3222> {
    public PlayerBattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        super(uuid, pokemonList);
    }

    @Override
    public ActorType getType() { return ActorType.PLAYER; }

    @Override
    public List<UUID> getPlayerUUIDs() { return List.of(getUuid()); }

    /** The player, found on the battle's server; null when offline or not in a battle. */
    @Override
    public class_3222 getEntity() {
        PokemonBattle battle = getBattle();
        MinecraftServer server = battle == null ? null : battle.getServer();
        return server == null ? null : server.method_3760().method_14602(getUuid());
    }

    @Override
    public class_243 getInitialPos() {
        class_3222 player = getEntity();
        return player == null ? null : player.method_19538();
    }

    @Override
    public class_5250 getName() {
        class_3222 player = getEntity();
        return class_2561.method_43470(player == null ? getUuid().toString() : player.method_5477().getString());
    }

    @Override
    public class_5250 nameOwned(String pokemonName) {
        return LocalizationUtilsKt.battleLang("owned_pokemon", getName(), pokemonName);
    }
}
