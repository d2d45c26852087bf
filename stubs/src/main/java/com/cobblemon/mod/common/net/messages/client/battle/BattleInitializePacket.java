// Stand-in for Cobblemon's BattleInitializePacket (not the real library): sent to each actor when
// a battle starts, after the first Pokémon are sent out.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public final class BattleInitializePacket implements NetworkPacket<BattleInitializePacket> {
}
