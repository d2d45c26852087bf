// Stand-in for Cobblemon's CobblemonEvents (not the real library): the events the stand-in fires.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

public final class CobblemonEvents {
    /** Fired when a battle ends with a winner, before the actors are sent the end. */
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();

}
