// Stand-in for Cobblemon's BattleHealthChangePacket (not the real library): the type a BattleAI's
// onHealthChange takes. The stand-in battle simulates nothing, so none is ever sent.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public final class BattleHealthChangePacket implements NetworkPacket<BattleHealthChangePacket> {
}
