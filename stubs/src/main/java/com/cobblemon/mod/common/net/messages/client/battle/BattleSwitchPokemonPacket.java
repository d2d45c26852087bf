// Stand-in for Cobblemon's BattleSwitchPokemonPacket (not the real library): sent to each actor
// when a Pokémon is switched in.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public final class BattleSwitchPokemonPacket implements NetworkPacket<BattleSwitchPokemonPacket> {
}
