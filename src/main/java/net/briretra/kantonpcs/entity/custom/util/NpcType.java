/*
 * Two skin layout choices, saved by name; BattleNPCConfig defaults to WIDE.
 */
package net.briretra.kantonpcs.entity.custom.util;

public enum NpcType {
    SLIM, WIDE;

}
