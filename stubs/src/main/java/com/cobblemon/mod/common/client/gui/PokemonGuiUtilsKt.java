// Stand-in for Cobblemon's PokemonGuiUtilsKt (not the real library). The renderer stand-in draws
// nothing; the species must be one the stand-in knows, as Cobblemon needs its model.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    public static void drawProfilePokemon(class_2960 species, class_4587 matrixStack, Quaternionf rotation,
                                          PoseType poseType, PosableState state, float partialTicks, float scale,
                                          boolean applyProfileTransform, boolean applyBaseScale, boolean doQuaternion,
                                          float r, float g, float b, float a, float headYaw, float headPitch) {
        if (PokemonSpecies.INSTANCE.getByIdentifier(species) == null) {
            throw new IllegalArgumentException("No model for unknown species " + species);
        }
    }
}
