/*
 * Spawns a trader NPC that asks for a pidgey and offers a level 15 female charmander plus an
 * emerald, then trades three times from a party of rattata, pidgey and pidgey. Each round goes
 * through trade(), which walks the client path: right-click, dialog, yes answer, second dialog,
 * trade screen, chosen slot, Trade button. The rounds share one NPC and one party, so their order
 * matters: a wrong species that is refused, one success, then a refusal because the player has
 * already traded.
 */
package net.briretra.kantonpcs.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogYesNoScreen;
import net.briretra.kantonpcs.screen.custom.tradernpc.TraderNpcPlayerTradeScreen;

import org.junit.jupiter.api.Test;

/** J14: the trader's dialog, then its trade screen: the chosen party slot's Pokémon is swapped for the offer. */
class TraderNpcTest extends NpcTestSupport {
    /** Talks to the trader (its default dialog, answered yes), then trades the party slot selected on the client. */
    static void trade(TraderNPCEntity npc, int slot) {
        rightClick(npc);
        clickThroughDialog(DialogNpcDialogScreen.class);
        // The first dialog has to end on the yes/no screen; if the NPC opened something else, the
        // test stops here.
        assertInstanceOf(DialogYesNoScreen.class, screen());
        // Key 257 answers the yes/no screen with yes; the two ticks let the answer reach the
        // server and the second dialog open.
        client().pressKey(257);
        host.tick(2);
        clickThroughDialog(DialogNpcDialogScreen.class);
        assertInstanceOf(TraderNpcPlayerTradeScreen.class, screen());
        // The trade screen must draw the offer and the request before a slot is picked.
        assertShown("You receive Looking for charmander pidgey");
        // The slot is set on the client's party storage just before Trade is clicked, so each call
        // trades the slot it was given.
        CobblemonClient.INSTANCE.getStorage().setSelectedSlot(slot);
        clickButton("Trade");
    }

    @Test
    void chosenSlotIsSwappedForTheOfferOnce() {
        // The trader asks for a pidgey and offers a level 15 female charmander, with one emerald
        // as the reward.
        TraderNPCEntity npc = spawn(KItems.SPAWN_TRADER_NPC, -5, 3, TraderNPCEntity.class);
        npc.setTradeRequestId("pidgey");
        npc.setTradeOfferId("charmander");
        npc.setTradeOfferLevel(15);
        npc.setTradeOfferGender("female");
        npc.setRewardItemId("minecraft:emerald");
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(host.player());
        Pokemon rattata = PokemonSpecies.INSTANCE.getByName("rattata").create(3);
        Pokemon pidgey = PokemonSpecies.INSTANCE.getByName("pidgey").create(4);
        // The party fills slots 0 to 2 in order: rattata, pidgey level 4, pidgey level 5.
        party.add(rattata);
        party.add(pidgey);
        party.add(PokemonSpecies.INSTANCE.getByName("pidgey").create(5));

        trade(npc, 0); // not the species asked for: nothing changes
        assertSame(rattata, party.get(0));
        // A wrong species still reaches the server, which answers with this failure text as the
        // last message.
        assertEquals("Failed to complete the trade.", last());

        trade(npc, 1);
        Pokemon got = party.get(1);
        assertEquals("Charmander 15 FEMALE", got.getSpecies().getName() + " " + got.getLevel() + " " + got.getGender());
        assertSame(rattata, party.get(0));
        // The reward comes with the successful trade: exactly one emerald.
        assertEquals(1, count("minecraft:emerald"));

        trade(npc, 2); // one trade per player
        assertEquals("Pidgey", party.get(2).getSpecies().getName());
        // Still one emerald: the refused trade gives no second reward.
        assertEquals(1, count("minecraft:emerald"));
        List<String> m = host.messages();
        // The refusal is the second-to-last message, not the last, so it is read at size minus 2.
        assertEquals("You have already traded with this NPC.", m.get(m.size() - 2));
    }
}
