// Stand-in for Cobblemon's /healpokemon command (not the real library): `healpokemon [player]`,
// permission level 2, heals every Pokémon in the player's party (the source's own player when
// none is named). The feedback text is the stand-in's own.
package com.cobblemon.mod.common.command;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class HealPokemonCommand {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("healpokemon").requires(source -> source.method_9259(2))
                .executes(context -> {
                    class_3222 player = context.getSource().method_44023();
                    if (player == null) {
                        throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
                    }
                    return heal(context.getSource(), player);
                })
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(context -> heal(context.getSource(), class_2186.method_9315(context, "player")))));
    }

    private static int heal(class_2168 source, class_3222 player) {
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            pokemon.heal();
        }
        source.method_9226(() -> class_2561.method_43469("cobblemon.command.healpokemon.heal", player.method_5476()), true);
        return 1;
    }
}
