// Stand-in for Cobblemon's PokemonStoreManager (not the real library): one party and one PC per
// player, kept in memory while the server runs (dropped when it stops; nothing is saved).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

public final class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();

    public PokemonStoreManager() {
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            parties.clear();
            pcs.clear();
        });
    }

    public PlayerPartyStore getParty(class_3222 player) {
        return getParty(player.method_5667(), null);
    }

    public PlayerPartyStore getParty(UUID playerId, class_5455 registryAccess) {
        return parties.computeIfAbsent(playerId, id -> new PlayerPartyStore());
    }

    public PCStore getPC(class_3222 player) {
        return getPC(player.method_5667(), null);
    }

    public PCStore getPC(UUID playerId, class_5455 registryAccess) {
        return pcs.computeIfAbsent(playerId, id -> new PCStore());
    }
}
