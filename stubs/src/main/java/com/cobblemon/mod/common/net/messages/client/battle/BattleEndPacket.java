// Stand-in for Cobblemon's BattleEndPacket (not the real library): sent to each actor when a battle ends.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public final class BattleEndPacket implements NetworkPacket<BattleEndPacket> {
}
