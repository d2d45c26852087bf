// Stand-in for Cobblemon's CobblemonEntities (not the real library): the Pokémon entity type,
// registered as cobblemon:pokemon the first time a Pokémon is sent out.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_7923;

public final class CobblemonEntities {
    private static class_1299<PokemonEntity> pokemon;

    public static class_1299<PokemonEntity> getPOKEMON() {
        if (pokemon == null) {
            // Every Pokémon entity gets the fixed 0.7 by 0.7 size set here, unlike Cobblemon,
            // where the size follows the species' hitbox.
            pokemon = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobblemon", "pokemon"),
                    class_1299.class_1300.<PokemonEntity>method_5903(PokemonEntity::new, class_1311.field_17715)
                            .method_17687(0.7F, 0.7F)
                            .method_5905("pokemon"));
            FabricDefaultAttributeRegistry.register(pokemon, class_1308.method_26828());
        }
        return pokemon;
    }

    /** Puts the Pokémon's entity in the world at the position. */
    public static PokemonEntity spawn(class_3218 world, Pokemon pokemon, class_243 pos) {
        PokemonEntity entity = getPOKEMON().method_5899(world, e -> {
            e.setPokemon(pokemon);
            e.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 0.0F, 0.0F);
        }, class_2338.method_49638(pos), class_3730.field_16465, false, false);
        if (entity != null) entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 0.0F, 0.0F);
        return entity;
    }
}
