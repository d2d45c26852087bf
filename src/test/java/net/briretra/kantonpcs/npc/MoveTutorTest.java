/*
 * Sets a tutor to teach Thunderbolt with a diamond reward, fills the party with three Pokémon and
 * teaches each in turn through teach, which sets the client's selected slot and walks the dialog.
 * Slots follow the order the Pokémon were added: 0 is Pikachu, 1 Bulbasaur, 2 Rattata. A refusal
 * leaves the moves and the reward untouched, and a learned move gives one diamond. A Pokémon that
 * already holds four moves gets the move benched, and the reward is not given again.
 */
package net.briretra.kantonpcs.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.movetutornpc.MoveTutorNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.movetutornpc.MoveTutorYesNoScreen;

import org.junit.jupiter.api.Test;

/** J15: the move tutor's dialog, yes, then the selected Pokémon learns the move if its learnset has it. */
class MoveTutorTest extends NpcTestSupport {
    /** Selects the party slot on the client, talks to the tutor (its default dialog) and answers yes. */
    static String teach(MoveTutorNPCEntity npc, int slot) {
        CobblemonClient.INSTANCE.getStorage().setSelectedSlot(slot);
        rightClick(npc);
        clickThroughDialog(MoveTutorNpcDialogScreen.class);
        assertInstanceOf(MoveTutorYesNoScreen.class, screen());
        client().pressKey(257);
        host.tick(2);
        clickThroughDialog(MoveTutorNpcDialogScreen.class);
        assertNull(screen());
        // Returns the latest message from last(), which the caller matches against the tutor's
        // reply; the screen check above ensures the whole dialog was clicked through first.
        return last();
    }

    /**
     * Lists the names of the active moves in slot order; the names come lower-case without spaces,
     * as in vinewhip.
     */
    static List<String> moves(Pokemon p) {
        return p.getMoveSet().getMoves().stream().map(Move::getName).toList();
    }

    @Test
    void teachesOnlyWhatTheLearnsetAllows() {
        MoveTutorNPCEntity npc = spawn(KItems.SPAWN_MOVETUTOR_NPC, 7, -3, MoveTutorNPCEntity.class);
        npc.setTutorMoveId("Thunderbolt");
        npc.setRewardItemId("minecraft:diamond");
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(host.player());
        Pokemon pikachu = PokemonSpecies.INSTANCE.getByName("pikachu").create(5);
        Pokemon bulbasaur = PokemonSpecies.INSTANCE.getByName("bulbasaur").create(5);
        Pokemon rattata = PokemonSpecies.INSTANCE.getByName("rattata").create(3);
        party.add(pikachu);
        party.add(bulbasaur);
        party.add(rattata);

        // Bulbasaur's learnset lacks the move, so its three starting moves stay as they were and
        // no diamond is paid.
        assertEquals("That Pokémon can't learn this move.", teach(npc, 1));
        assertEquals(List.of("tackle", "growl", "vinewhip"), moves(bulbasaur));
        assertEquals(0, count("minecraft:diamond"));

        assertEquals("Your Pokémon learned Thunderbolt!", teach(npc, 2));
        assertTrue(moves(rattata).contains("thunderbolt"), moves(rattata).toString());
        assertEquals(1, count("minecraft:diamond"));

        // a full moveset: the move is benched; the reward came once
        List<String> before = moves(pikachu);
        // Pikachu must start with four moves so this case reaches the full-moveset path instead of
        // filling a free slot.
        assertEquals(4, before.size());
        assertEquals("Your Pokémon learned Thunderbolt!", teach(npc, 0));
        assertEquals(before, moves(pikachu));
        List<String> benched = new ArrayList<>();
        for (BenchedMove b : pikachu.getBenchedMoves()) {
            benched.add(b.getMoveTemplate().getName());
        }
        assertTrue(benched.contains("thunderbolt"), benched.toString());
        assertEquals(1, count("minecraft:diamond"));
    }
}
