package net.briretra.kantonpcs.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.dialog.DialogScreen;
import net.briretra.kantonpcs.screen.overlay.FreezeOverlayScreen;
import net.briretra.kantonpcs.util.IFrozenPlayer;
import net.briretra.kantonpcs.util.NpcDialogBattleProtection;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18: a seeking NPC freezes the player behind an overlay that times out; an open dialog keeps its protection alive. */
class FreezeOverlayTest extends PlayerTestBase {
    @BeforeAll
    static void party() {
        Cobblemon.INSTANCE.getStorage().getParty(host.player()).add(PokemonProperties.parse("charmander level=12").create());
    }

    /** The spawn item puts a seeking battle NPC `distance` blocks in front of the player, facing them. */
    private static void spawnNpc(int x, int distance, int seekRange) {
        host.player().method_5808(x + 0.5, 64, 0.5, 0f, 0f);
        spawn(KItems.SPAWN_BATTLE_NPC, x, distance, BattleNPCEntity.class).setSeekRange(seekRange);
    }

    /** Pushes the player sideways for a tick and tells how far they went. */
    private static double push() {
        class_3222 player = host.player();
        double x = player.method_23317();
        player.method_18799(new class_243(0.5, 0, 0));
        host.tick(1);
        return player.method_23317() - x;
    }

    @Test
    void frozenPlayerCannotMoveUntilTheOverlayTimesOut() {
        spawnNpc(0, 56, 60);
        host.tick(1);
        assertTrue(((IFrozenPlayer) host.player()).kantoNpcs$isFrozen());
        assertInstanceOf(FreezeOverlayScreen.class, host.client().field_1755);
        assertEquals(0.0, push());

        host.tick(FreezeOverlayScreen.TIMEOUT_TICKS);
        assertNull(host.client().field_1755);
        assertFalse(((IFrozenPlayer) host.player()).kantoNpcs$isFrozen());
        assertTrue(push() > 0.4);
    }

    @Test
    void openDialogKeepsTheBattleProtectionAlive() {
        spawnNpc(100, 6, 8);
        host.tick(40);
        assertInstanceOf(DialogScreen.class, host.client().field_1755);
        // The server's own hold lasts 40 ticks; the screen's heartbeats renew it.
        host.tick(100);
        assertTrue(NpcDialogBattleProtection.isProtected(host.player()));

        host.client().click(320, 300);
        host.client().click(320, 300);
        host.tick(1);
        assertFalse(host.client().field_1755 instanceof DialogScreen);
        assertFalse(NpcDialogBattleProtection.isProtected(host.player()));
    }
}
