/*
 * Drives the trader NPC editor and checks that its Item, Settings and Trade pages each save to the
 * server's entity without losing what the Item page set earlier. The trade page's unlabelled
 * fields are filled by position and read back through the trader's getters.
 */
package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.tradernpc.TraderNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.tradernpc.TraderNpcEditTradeScreen;

import org.junit.jupiter.api.Test;

/** J23: the trader NPC editor's settings and trade pages save to the server's NPC. */
class TraderNpcEditorTest extends EditorTestBase {
    @Test
    void tradeReachesTheServer() {
        TraderNPCEntity npc = spawn(KItems.SPAWN_TRADER_NPC, 6, 6, TraderNPCEntity.class);
        openEditor(npc);
        assertInstanceOf(TraderNpcEditScreen.class, screen());
        // settings: the home shown at the block centre stays there, and the Item page's data too
        itemPageSaves(npc);
        click("Settings");
        click("Save");
        // The NPC was spawned at block x 6, so a home kept at the block centre is 6 + 0.5 = 6.5.
        assertEquals(6.5, npc.getHomePosVec().field_1352);
        assertItemPageKept(npc);

        click("Trade");
        assertInstanceOf(TraderNpcEditTradeScreen.class, screen());
        fill("Enter name...", "Swapper");
        // Fields 0 to 3, as the assertions read them, are the requested species, offered species,
        // offered level and offered gender.
        fill("", 0, "pidgey");
        fill("", 1, "pikachu");
        fill("", 2, "25");
        fill("", 3, "female");
        click("Unlimited Trade: No");
        click("Save");
        assertEquals("pidgey", npc.getTradeRequestId());
        assertEquals("pikachu", npc.getTradeOfferId());
        assertEquals(25, npc.getTradeOfferLevel());
        assertEquals("female", npc.getTradeOfferGender());
        assertTrue(npc.isUnlimitedTrade());
        assertEquals("Swapper", npc.getNpcName());
        // The trade page's save must also keep the reward command and Reset Always from the Item
        // page.
        assertItemPageKept(npc);
        assertInstanceOf(TraderNpcEditScreen.class, screen());
    }
}
