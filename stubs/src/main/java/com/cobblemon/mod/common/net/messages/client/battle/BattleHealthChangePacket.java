// Stand-in for Cobblemon's BattleHealthChangePacket (not the real library): an active Pokémon's
// new health, sent to each actor.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public final class BattleHealthChangePacket implements NetworkPacket<BattleHealthChangePacket> {
    private final String pnx;
    private final float newHealth;

    public BattleHealthChangePacket(String pnx, float newHealth) {
        this.pnx = pnx;
        this.newHealth = newHealth;
    }
}
