// Stand-in for Cobblemon's Fabric entrypoint (not the real library): named as a `main` entrypoint
// in the stand-in's fabric.mod.json; registers Cobblemon's items and the commands the mod runs.
package com.cobblemon.mod.fabric;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.command.HealPokemonCommand;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class CobblemonFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        CobblemonItems.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                HealPokemonCommand.register(dispatcher));
    }
}
