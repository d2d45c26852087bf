// Stand-in for Cobblemon's NetworkPacket (not the real library): a packet Cobblemon sends.
package com.cobblemon.mod.common.api.net;

public interface NetworkPacket<T extends NetworkPacket<T>> {
}
