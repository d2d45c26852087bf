package net.briretra.kantonpcs.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcDialogScreen;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogYesNoScreen;

import org.junit.jupiter.api.Test;

/** J13: the dialog NPC's pages, the yes/no answer, then its reward, command and heal for a yes. */
class DialogNpcTest extends NpcTestSupport {
    /** Right-click, read the question (a click shows the typed page whole), answer (the arrow keys pick, Enter confirms), read the answer's pages. */
    static void talk(DialogNPCEntity npc, boolean yes) {
        rightClick(npc);
        assertInstanceOf(DialogNpcDialogScreen.class, screen());
        clickAt(320, 300); // the page shows whole
        assertShown("Do you like Pokémon?");
        clickThroughDialog(DialogNpcDialogScreen.class);
        assertInstanceOf(DialogYesNoScreen.class, screen());
        client().pressKey(yes ? 265 : 264);
        client().pressKey(257);
        host.tick(2);
        clickAt(320, 300);
        assertShown(yes ? "Then take these!" : "Too bad.");
        clickThroughDialog(DialogNpcDialogScreen.class);
        assertNull(screen());
    }

    @Test
    void yesGivesRewardCommandAndHealOnce() throws Exception {
        Files.writeString(gameDir.resolve("config/kantonpcs/dialogs/en_us_arrays.json"), """
                [{"quiz": ["Do you like Pokémon?"],
                  "answers": {"yes": {"nextdialog": ["Then take these!"]}, "no": {"nextdialog": ["Too bad."]}}}]
                """);
        DialogNPCEntity npc = spawn(KItems.SPAWN_DIALOG_NPC, 5, 3, DialogNPCEntity.class);
        npc.setDialogId("quiz");
        npc.setRewardItemId("minecraft:diamond x2, pikachu lvl=7");
        assertFalse(npc.setRewardItemId("no_such_reward")); // a rejected change keeps the reward above
        npc.setOnVictoryCommand("give @s minecraft:apple 3");
        npc.setHealAfterDialog(true);
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(host.player());
        Pokemon hurt = PokemonSpecies.INSTANCE.getByName("bulbasaur").create(5);
        party.add(hurt);
        hurt.setCurrentHealth(1);

        talk(npc, false);
        assertEquals(0, count("minecraft:diamond"));
        assertNull(party.get(1));
        assertEquals(1, hurt.getCurrentHealth());

        talk(npc, true);
        assertEquals(2, count("minecraft:diamond"));
        assertEquals("Pikachu 7", party.get(1).getSpecies().getName() + " " + party.get(1).getLevel());
        assertEquals(3, count("minecraft:apple"));
        assertEquals(hurt.getMaxHealth(), hurt.getCurrentHealth());

        // the reward is given once; the heal every time
        hurt.setCurrentHealth(1);
        host.tick(20);
        talk(npc, true);
        assertEquals(2, count("minecraft:diamond"));
        assertNull(party.get(2));
        assertEquals(hurt.getMaxHealth(), hurt.getCurrentHealth());
    }

    @Test
    void noToThePlainDefaultDialogPaysNothing() {
        // The default dialog has no choice texts: its end and post texts are the yes and no answers.
        DialogNPCEntity npc = spawn(KItems.SPAWN_DIALOG_NPC, -5, 3, DialogNPCEntity.class);
        npc.setRewardItemId("minecraft:emerald");
        rightClick(npc);
        clickThroughDialog(DialogNpcDialogScreen.class);
        assertInstanceOf(DialogYesNoScreen.class, screen());
        client().pressKey(264);
        client().pressKey(257);
        host.tick(2);
        clickThroughDialog(DialogNpcDialogScreen.class);
        assertNull(screen());
        assertEquals(0, count("minecraft:emerald"));
    }
}
