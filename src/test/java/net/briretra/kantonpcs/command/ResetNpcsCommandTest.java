/*
 * Spawns a battle NPC, a trader and a rival near the player, and a second battle NPC 200 blocks
 * away. It marks each one as beaten by or having rewarded the player, and moves two of them off
 * their home. It then runs /kantonpcs resetnpcs with a radius. The answer counts the reset NPCs by
 * kind. The NPCs in range lose their marks and go home, the far one keeps its win, and a run by a
 * non-admin changes nothing.
 */
package net.briretra.kantonpcs.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.item.KItems;

import org.junit.jupiter.api.Test;

/** J5: /kantonpcs resetnpcs clears wins and trades of the NPCs in range, sends them home, reports the counts. */
class ResetNpcsCommandTest extends PlayerTestBase {
    @Test
    void resetsNpcsInRange() {
        UUID me = host.player().method_5667();
        BattleNPCEntity battle = spawn(KItems.SPAWN_BATTLE_NPC, 4, 0, BattleNPCEntity.class);
        TraderNPCEntity trader = spawn(KItems.SPAWN_TRADER_NPC, -4, 0, TraderNPCEntity.class);
        RivalNPCEntity rival = spawn(KItems.SPAWN_RIVAL_NPC, 0, 4, RivalNPCEntity.class);
        // At x = 200 this one lies outside the 20-block radius and must keep its win.
        BattleNPCEntity far = spawn(KItems.SPAWN_BATTLE_NPC, 200, 0, BattleNPCEntity.class);
        battle.markPlayerWon(me);
        rival.markPlayerWon(me);
        far.markPlayerWon(me);
        trader.markPlayerRewarded(me);
        // The battle NPC has wandered off its home.
        battle.method_5808(10.5, 64, 6.5, 0f, 0f);
        rival.method_5808(-6.5, 64, 9.5, 0f, 0f);

        host.command("/kantonpcs resetnpcs 1");
        assertEquals("No NPCs to reset within 1.0 blocks.", last());

        host.command("/kantonpcs resetnpcs 20");
        assertEquals("Reset 3 NPCs within 20.0 blocks (battle: 1, rival: 1, dialog: 0, mart: 0, move tutor: 0, trader: 1).", last());
        assertFalse(battle.hasPlayerWon(me));
        assertFalse(trader.hasPlayerRewarded(me));
        assertFalse(rival.hasPlayerWon(me));
        // The rival is back home right after the command, within 0.01. The battle NPC is checked
        // only after 200 ticks of walking, with a looser bound of 1.0.
        assertTrue(rival.method_5707(rival.getHomePosVec()) < 0.01, rival.method_19538().toString());
        assertTrue(far.hasPlayerWon(me));
        host.tick(200);
        assertTrue(battle.method_5707(battle.getHomePosVec()) < 1.0, battle.method_19538().toString());

        // Not an admin: refused.
        battle.markPlayerWon(me);
        // Back at level 0, the same command must leave the fresh win in place.
        host.server().method_3760().setPermissionLevel(me, 0);
        host.command("/kantonpcs resetnpcs 20");
        assertTrue(battle.hasPlayerWon(me));
    }
}
