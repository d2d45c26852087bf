/*
 * Checks the rival NPC, spawned with its item. It seeks the player, opens a dialog and starts a
 * Cobblemon battle with a team taken from world/kantonpcs/rival/teams.json according to the
 * player's starter. It pays its money reward when it loses. When it cannot reach the player before
 * the freeze overlay times out, it stops chasing and heads home. The single level 12 Charmander
 * added before all tests is the starter both tests rely on.
 */
package net.briretra.kantonpcs.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.battles.RivalNPCActor;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.dialog.DialogScreen;
import net.briretra.kantonpcs.screen.overlay.FreezeOverlayScreen;
import net.briretra.kantonpcs.util.IFrozenPlayer;
import net.briretra.kantonpcs.util.PlayerMoneyManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J17: the rival challenges like a battle NPC, with the team that counters the player's starter. */
class RivalNpcTest extends PlayerTestBase {
    @BeforeAll
    static void starter() {
        // Charmander is a fire starter, so the rival must field the water team from teams.json.
        Cobblemon.INSTANCE.getStorage().getParty(host.player()).add(PokemonProperties.parse("charmander level=12").create());
    }

    /** The spawn item puts a seeking rival `distance` blocks in front of the player, facing them. */
    private static RivalNPCEntity spawnRival(int x, int distance) {
        host.player().method_5808(x + 0.5, 64, 0.5, 0f, 0f);
        return spawn(KItems.SPAWN_RIVAL_NPC, x, distance, RivalNPCEntity.class);
    }

    @Test
    void rivalBattlesWithTheTeamAgainstThePlayersStarter() throws Exception {
        RivalNPCEntity rival = spawnRival(0, 6);
        rival.setMoneyReward(200);
        // Written after spawning because the file is keyed by the rival's UUID. The fire, water
        // and grass lists hold one entry each, so the species and level seen in battle show which
        // list was chosen.
        Files.writeString(gameDir.resolve("world/kantonpcs/rival/teams.json"), "{\"" + rival.method_5667() + "\": {"
                + "\"fire\": [{\"species\": \"bulbasaur\", \"level\": 5}],"
                + "\"water\": [{\"species\": \"squirtle\", \"level\": 9, \"moves\": [\"tackle\"]}],"
                + "\"grass\": [{\"species\": \"charmander\", \"level\": 5}]}}");
        int money = PlayerMoneyManager.getMoney(host.player());

        host.tick(40);
        assertInstanceOf(DialogScreen.class, host.client().field_1755);
        // Read within the rival's 1 s engage cooldown (wall clock) after its dialog: no battle yet,
        // the player is let go, and the rival challenges again once the cooldown is over.
        host.client().click(320, 300);
        host.client().click(320, 300);
        host.tick(1);
        assertNull(BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(host.player()));
        assertFalse(((IFrozenPlayer) host.player()).kantoNpcs$isFrozen());
        // 1 s of wall clock lets the engage cooldown run out, then 20 ticks let the rival
        // challenge again and reopen its dialog.
        Thread.sleep(1000);
        host.tick(20);
        assertInstanceOf(DialogScreen.class, host.client().field_1755);
        // A second 1 s wait before reading, so this time the cooldown is over and the battle
        // starts.
        Thread.sleep(1000);
        host.client().click(320, 300);
        host.client().click(320, 300);
        host.tick(1);

        PokemonBattle battle = BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(host.player());
        RivalNPCActor actor = (RivalNPCActor) battle.getSide2().getActors()[0];
        // A Charmander starter (fire) meets the rival's water team.
        assertEquals(1, actor.getPokemonList().size());
        Pokemon squirtle = actor.getPokemonList().get(0).getEffectedPokemon();
        assertEquals("squirtle", squirtle.getSpecies().getResourceIdentifier().method_12832());
        // Squirtle at level 9 can only come from the water entry; the fire and grass entries are
        // level 5.
        assertEquals(9, squirtle.getLevel());
        actor.requestChoice(actor.getActivePokemon().get(0), false);
        battle.end(battle.getSide1());
        host.tick(1);
        // Ending for side 1, the player's side, pays exactly the 200 set above.
        assertEquals(money + 200, PlayerMoneyManager.getMoney(host.player()));
        assertFalse(rival.isInBattle());
    }

    @Test
    void freezeOverlayTimeoutCallsOffTheChase() {
        // Spawned 56 blocks away with a seek range of 60, so it spots the player at once but
        // cannot arrive before the overlay times out.
        RivalNPCEntity rival = spawnRival(100, 56);
        rival.setSeekRange(60);
        host.tick(1);
        assertTrue(((IFrozenPlayer) host.player()).kantoNpcs$isFrozen());
        assertInstanceOf(FreezeOverlayScreen.class, host.client().field_1755);

        // 55 blocks take the rival longer than the overlay lasts.
        host.tick(FreezeOverlayScreen.TIMEOUT_TICKS + 2);
        // Once the overlay is gone, the player is free and the rival has switched from chasing to
        // returning home.
        assertNull(host.client().field_1755);
        assertFalse(((IFrozenPlayer) host.player()).kantoNpcs$isFrozen());
        assertFalse(rival.isChasing());
        assertTrue(rival.isReturningHome());
    }
}
