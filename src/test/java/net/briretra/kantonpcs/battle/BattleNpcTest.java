/*
 * Drives battle NPCs through the running client and server. Each test spawns an NPC with the spawn
 * item on its own strip of ground, lets it walk up and open its dialog, and clicks through to
 * start a Cobblemon battle. It then ends, stops or abandons the battle and checks money, items,
 * messages, the freeze state and the NPC's flags. The party built once holds a level 12 Charmander
 * in slot 0 and a level 10 Pikachu in slot 1, which the Amulet Coin test depends on. spawnNpc must
 * come before acceptChallenge, which expects the dialog the new NPC opens.
 */
package net.briretra.kantonpcs.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.properties.UncatchableProperty;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.battles.BattleNPCActor;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.custom.dialog.DialogScreen;
import net.briretra.kantonpcs.screen.overlay.FreezeOverlayScreen;
import net.briretra.kantonpcs.util.IFrozenPlayer;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J16: a battle NPC challenges the player, Cobblemon runs the battle, its end pays out. */
class BattleNpcTest extends PlayerTestBase {
    /**
     * Only ever incremented, so each spawned NPC gets a fresh strip whatever order the tests run
     * in, and NPCs left from earlier tests stay out of reach.
     */
    private static int lane;

    @BeforeAll
    static void party() {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(host.player());
        party.add(PokemonProperties.parse("charmander level=12").create());
        party.add(PokemonProperties.parse("pikachu level=10").create());
    }

    /** Each test on its own stretch of ground: the spawn item puts a seeking NPC 6 blocks in front of the player, facing them. */
    private static BattleNPCEntity spawnNpc(int money, String team) {
        // Post-increment gives x = 0 for the first call, then 60, then 120. The player stands at
        // (x + 0.5, 64, 0.5) and the NPC comes from the block at (x, 63, 6).
        int x = 60 * lane++;
        host.player().method_5808(x + 0.5, 64, 0.5, 0f, 0f);
        BattleNPCEntity npc = spawn(KItems.SPAWN_BATTLE_NPC, x, 6, BattleNPCEntity.class);
        npc.setMoneyReward(money);
        npc.setNpcPokemons(List.of(PokemonProperties.parse(team).create()));
        return npc;
    }

    /** The NPC walks up and talks; the player reads the dialog to its end (after the NPC's 1 s engage cooldown). */
    private static PokemonBattle acceptChallenge() throws InterruptedException {
        // 40 ticks give the NPC time to cover the 6 blocks and open its dialog. The 1 s sleep is
        // wall-clock time because the engage cooldown runs on the clock, not in ticks. A dialog
        // read sooner starts no battle, as dialogReadWithinTheEngageCooldownLeavesThePlayerFree
        // shows.
        host.tick(40);
        assertInstanceOf(DialogScreen.class, host.client().field_1755);
        Thread.sleep(1000);
        readDialog();
        // Gives null when no battle started, so callers that go on to use the result throw.
        return BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(host.player());
    }

    /** Clicks through an open one-page dialog: the first click shows it whole, the next closes it. */
    private static void readDialog() {
        // Both clicks land on the same spot, (320, 300), which these tests use for every dialog;
        // the tick after lets the closing take effect before the caller checks.
        host.client().click(320, 300);
        host.client().click(320, 300);
        host.tick(1);
    }

    private static BattleNPCActor npcActor(PokemonBattle battle) {
        // The player holds side 1. The NPC's actor is the first actor of side 2, and the cast
        // throws if that actor is of another type.
        return (BattleNPCActor) battle.getSide2().getActors()[0];
    }

    @Test
    void winPaysMoneyItemAndVictoryCommand() throws Exception {
        class_3222 player = host.player();
        BattleNPCEntity npc = spawnNpc(500, "squirtle level=8");
        npc.setRewardItemId("golden_apple");
        npc.setOnVictoryCommand("kantonpcs money add 7");
        npc.setRematchCooldownSeconds(1);
        int money = PlayerMoneyManager.getMoney(player);

        // After a single tick the NPC has already spotted the player: they are frozen behind the
        // overlay before any dialog.
        host.tick(1);
        assertTrue(((IFrozenPlayer) player).kantoNpcs$isFrozen());
        assertInstanceOf(FreezeOverlayScreen.class, host.client().field_1755);
        PokemonBattle battle = acceptChallenge();
        // The NPC started 6 blocks away; a method_5858 value below 4 is taken as having walked up.
        assertTrue(npc.method_5858(player) < 4, "walked up");
        assertFalse(((IFrozenPlayer) player).kantoNpcs$isFrozen());
        Pokemon squirtle = npcActor(battle).getPokemonList().get(0).getEffectedPokemon();
        assertEquals(8, squirtle.getLevel());
        PokemonEntity summoned = squirtle.getEntity();
        assertNotNull(summoned);
        assertTrue(UncatchableProperty.INSTANCE.isUncatchable(squirtle));

        // The NPC's actor is asked for one choice before the battle is ended in favour of side 1,
        // the player's side.
        npcActor(battle).requestChoice(npcActor(battle).getActivePokemon().get(0), false);
        battle.end(battle.getSide1());
        host.tick(15);

        // Expected gain 507: the 500 money reward plus the 7 from the victory command, run for the
        // player.
        assertEquals(money + 507, PlayerMoneyManager.getMoney(player));
        // Exactly one of the reward item named above must now be in the inventory.
        assertEquals(1, player.method_31548().method_18861(class_1802.field_8463));
        assertTrue(host.messages().contains("You received $500 for winning!"));
        assertTrue(host.client().lastFrameText().contains("Thank you!"));
        // The summoned Squirtle entity must be gone once the battle is over, and the NPC must no
        // longer count as in battle.
        assertTrue(summoned.method_31481());
        assertFalse(npc.isInBattle());
        // An editor's save (the NPC's data merged and read back) keeps the rematch timer.
        ClientPlayNetworking.send(new SyncBattleNPCDataC2SPacket(npc.method_5667(), new class_2487()));
        host.tick(1);
        // Until the rematch cooldown ends, the winner (in survival) who talks to the NPC gets its post-battle dialog.
        player.setCreative(false);
        host.tick(10);
        readDialog();
        host.interact(npc);
        host.tick(30);
        assertTrue(host.client().lastFrameText().contains("See you around, trainer!"));
        readDialog();
        // 1.1 s of wall clock outlasts the 1 s rematch cooldown set above. After it, talking to
        // the NPC opens no screen and the NPC's win record for the player is cleared.
        Thread.sleep(1100);
        host.interact(npc);
        host.tick(1);
        assertNull(host.client().field_1755);
        assertFalse(npc.hasPlayerWon(player.method_5667()));
        // Back to creative so later tests start in the same game mode as before.
        player.setCreative(true);
    }

    @Test
    void amuletCoinDoublesTheMoneyWhenItsHolderFought() throws Exception {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(host.player());
        // Slot 1 (Pikachu) holds the coin first, then slot 0 (Charmander). With 300 money the
        // expected gains are 300, then 600.
        for (int holder : new int[] {1, 0}) {
            party.get(holder).swapHeldItem(new class_1799(KItems.AMULET_COIN));
            spawnNpc(300, "squirtle level=8");
            int money = PlayerMoneyManager.getMoney(host.player());
            PokemonBattle battle = acceptChallenge();
            // The battle is ended at once for the player's side, so only the lead Charmander was
            // ever sent out.
            battle.end(battle.getSide1());
            host.tick(1);
            // The coin is taken back before the next round, so only one Pokémon holds it at a
            // time.
            party.get(holder).swapHeldItem(class_1799.field_8037);
            // The benched Pikachu never fought: no doubling; the lead Charmander did.
            assertEquals(money + (holder == 0 ? 600 : 300), PlayerMoneyManager.getMoney(host.player()));
        }
        // Checked after the loop: only the second round, with Charmander holding the coin, can
        // produce the doubled message.
        assertTrue(host.messages().contains("You received $600 for winning, doubled by the Amulet Coin!"));
    }

    @Test
    void resetAlwaysGivesNoPokemonRewardBeforeAWin() throws Exception {
        BattleNPCEntity npc = spawnNpc(0, "squirtle level=8");
        // The reward id names a Pokémon. With reset-always on, the party must be unchanged once
        // the battle starts, before any win.
        npc.setRewardItemId("rattata");
        npc.setRewardResetAlways(true);
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(host.player());
        List<Pokemon> before = new ArrayList<>();
        party.forEach(before::add);
        PokemonBattle battle = acceptChallenge();
        List<Pokemon> after = new ArrayList<>();
        party.forEach(after::add);
        // List equality compares the members one by one in order, so no Pokémon may have been
        // added, removed or reordered.
        assertEquals(before, after);
        // The NPC is removed and the battle stopped without a winner, so no reward can follow the
        // check and the player is free for the next test.
        npc.method_31472();
        battle.stop();
    }

    @Test
    void dialogReadWithinTheEngageCooldownLeavesThePlayerFree() {
        BattleNPCEntity npc = spawnNpc(0, "squirtle level=8");
        // No sleep before reading: the dialog is closed within the 1 s engage cooldown, so no
        // battle starts and the freeze is lifted.
        host.tick(40);
        readDialog();
        assertNull(BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(host.player()));
        assertFalse(((IFrozenPlayer) host.player()).kantoNpcs$isFrozen());
        // Removed so it cannot challenge the player again during later tests.
        npc.method_31472();
    }

    @Test
    void walkingMoreThan32BlocksAwayForfeits() throws Exception {
        class_3222 player = host.player();
        BattleNPCEntity npc = spawnNpc(500, "squirtle level=8");
        int money = PlayerMoneyManager.getMoney(player);
        PokemonBattle battle = acceptChallenge();

        // The NPC walked up to z = 2: 30 blocks away the battle goes on, 34 blocks away it is forfeited.
        player.method_5808(player.method_23317(), 64, -28, 0f, 0f);
        // At z = -28 the player is 30 blocks from the NPC at z = 2, under the limit, so 30 ticks
        // pass with the battle still running.
        host.tick(30);
        assertFalse(battle.getEnded());
        // At z = -32 the gap grows to 34 blocks, past 32, so within the next 30 ticks the battle
        // ends as a forfeit.
        player.method_5808(player.method_23317(), 64, -32, 0f, 0f);
        host.tick(30);

        assertTrue(battle.getEnded());
        assertNull(BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player));
        assertFalse(npc.isInBattle());
        // A forfeit pays nothing: the balance is the one read before the battle.
        assertEquals(money, PlayerMoneyManager.getMoney(player));
        assertTrue(host.messages().contains("You moved too far from the trainer and forfeited the battle."));
    }

    @Test
    void teamFromPropertiesTextsAndLegalAiChoices() throws Exception {
        BattleNPCEntity npc = spawnNpc(0, "squirtle");
        class_2499 team = new class_2499();
        team.add(slot("geodude level=9 shiny=true", 9));
        // missingno gives no species. The NPC puts charmander in its place, and the slot's Level
        // of 7 still applies, as the asserts below show.
        team.add(slot("missingno", 7));
        class_2487 data = new class_2487();
        data.method_10566("NpcPokemons", team);
        npc.method_5749(data); // the NPC's data read, as on load or an editor's save
        // Only the properties texts are kept here: the invalid entry becomes the bare text
        // charmander, without the slot's level.
        assertEquals(List.of("geodude level=9 shiny=true", "charmander"), npc.getNpcPokemonProperties());

        PokemonBattle battle = acceptChallenge();
        BattleNPCActor ai = npcActor(battle);
        Pokemon geodude = ai.getPokemonList().get(0).getEffectedPokemon();
        Pokemon fallback = ai.getPokemonList().get(1).getEffectedPokemon();
        assertEquals("geodude", geodude.getSpecies().getResourceIdentifier().method_12832());
        assertTrue(geodude.getShiny());
        assertEquals("charmander", fallback.getSpecies().getResourceIdentifier().method_12832());
        // The fallback takes its level 7 from the slot's Level, since its text carries none.
        assertEquals(7, fallback.getLevel());

        // The stand-in battle carries out each answer and throws on an illegal one.
        assertInstanceOf(MoveActionResponse.class, ai.requestChoice(ai.getActivePokemon().get(0), false));
        // With true as the second argument the actor answers with a switch. With two team members
        // the only other one is the fallback, which the next line shows is now active.
        assertInstanceOf(SwitchActionResponse.class, ai.requestChoice(ai.getActivePokemon().get(0), true));
        assertEquals(fallback, ai.getActivePokemon().get(0).getBattlePokemon().getEffectedPokemon());
        assertInstanceOf(MoveActionResponse.class, ai.requestChoice(ai.getActivePokemon().get(0), false));

        // An NPC deleted mid-battle leaves its summon behind; the guards' sweep clears it away.
        PokemonEntity summoned = fallback.getEntity();
        npc.method_31472();
        // 100 ticks give the sweep time to find and remove the summon its NPC left behind.
        host.tick(100);
        assertTrue(summoned.method_31481());
        // Stopped so the registry no longer lists the player in a battle.
        battle.stop();
    }

    private static class_2487 slot(String properties, int level) {
        // Builds one team entry in the shape method_5749 reads: a Properties text plus a Level
        // number.
        class_2487 slot = new class_2487();
        slot.method_10582("Properties", properties);
        slot.method_10569("Level", level);
        return slot;
    }
}
