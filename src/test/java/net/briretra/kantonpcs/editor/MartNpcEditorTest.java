/*
 * Drives the mart NPC editor from the admin's client and checks each save on the server's entity.
 * Two helpers find the item list on the current screen and type into one field of one row. The
 * test adds skins and picks one, then saves the Item and Settings pages. It closes and reopens the
 * editor before the buy page and again before the sell page, so each page starts from the NPC's
 * saved state.
 */
package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditBuyScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditChangeModelScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcEditSellScreen;
import net.briretra.kantonpcs.screen.ui.MartItemEditEntry;
import net.briretra.kantonpcs.screen.ui.MartItemListWidget;
import net.briretra.kantonpcs.util.BattleNPCTextureManager;
import net.minecraft.class_2960;
import net.minecraft.class_339;

import org.junit.jupiter.api.Test;

/** J22: the mart NPC editor's model, settings, buy list and sell prices save to the server's NPC. */
class MartNpcEditorTest extends EditorTestBase {
    /**
     * Returns the first child of the current screen that is a mart item list; orElseThrow fails
     * the test when the page has none.
     */
    static MartItemListWidget list() {
        return (MartItemListWidget) screen().method_25396().stream()
                .filter(c -> c instanceof MartItemListWidget).findFirst().orElseThrow();
    }

    /** Types into a row's field (0 id, 1 price, 2 description) as drawn by the last frame. */
    static void typeInRow(int row, int column, String text) {
        MartItemEditEntry entry = list().method_25396().get(row);
        // A row's children are its fields in column order; the cast expects that child to be a
        // widget fill can click and type into.
        fill((class_339) entry.method_25396().get(column), text);
    }

    @Test
    void modelBuyListAndSellPricesReachTheServer() throws Exception {
        Path skins = gameDir.resolve("config/kantonpcs/skins");
        // Fourteen copies plus trainer.png give at least fifteen skins, enough for the grid to
        // reach a third row.
        for (int i = 1; i <= 14; i++) {
            Files.copy(skins.resolve("trainer.png"), skins.resolve("skin" + i + ".png"));
        }
        MartNPCEntity npc = spawn(KItems.SPAWN_MART_NPC, -4, 4, MartNPCEntity.class);
        openEditor(npc);
        assertInstanceOf(MartNpcEditScreen.class, screen());

        // a skin of the grid's third row takes a click on its lower half
        click("Change Model");
        assertInstanceOf(MartNpcEditChangeModelScreen.class, screen());
        class_2960 thirteenth = BattleNPCTextureManager.getAvailableSkins().get(12).id;
        client().click(140 + 140 + 15, 67 + 40 + 2 * 34 + 25);
        click("Save");
        assertEquals(thirteenth, npc.getNpcSkin());
        // settings: the home shown at the block centre stays there, and the Item page's data too
        itemPageSaves(npc);
        click("Settings");
        click("Save");
        // The NPC was spawned at block x -4, so a home kept at the block centre is -4 + 0.5 =
        // -3.5.
        assertEquals(-3.5, npc.getHomePosVec().field_1352);
        assertItemPageKept(npc);

        // Closing the screen and reopening the editor makes it load the NPC's data again.
        client().method_1507(null);
        openEditor(npc);
        assertInstanceOf(MartNpcEditScreen.class, screen());
        click("Edit Buy");
        assertInstanceOf(MartNpcEditBuyScreen.class, screen());
        typeInRow(0, 1, "250");
        // A buy row's price field takes an item and a count: "minecraft:emerald x2" becomes
        // costItemId minecraft:emerald and costCount 2, as checked below.
        typeInRow(2, 0, "minecraft:diamond");
        typeInRow(2, 1, "minecraft:emerald x2");
        for (int i = 0; i < 5; i++) {
            click("Add Item");
        }
        // from the end of ten rows, one notch up scrolls half a row
        client().scroll(320, 150, 1);
        host.tick(1);
        List<String> shown = client().lastFrameText();
        assertTrue(shown.contains("minecraft:diamond"), shown.toString());
        // Row 2 in view while row 0 is out of it shows the list scrolled up only a little from its
        // end, not back to the top.
        assertFalse(shown.contains("250"), shown.toString());
        click("Save");
        // Only three items reach the server, so the five added rows do not become shop entries.
        assertEquals(3, npc.getShopItems().size());
        assertEquals(250, npc.getShopItems().get(0).price());
        MartNPCEntity.ItemInfo diamond = npc.getShopItems().get(2);
        assertEquals("minecraft:diamond", diamond.itemKey());
        assertEquals(class_2960.method_60655("minecraft", "emerald"), diamond.costItemId());
        assertEquals(2, diamond.costCount());

        client().method_1507(null);
        openEditor(npc);
        assertInstanceOf(MartNpcEditScreen.class, screen());
        click("Edit Sell");
        assertInstanceOf(MartNpcEditSellScreen.class, screen());
        typeInRow(0, 0, "minecraft:stick");
        typeInRow(0, 1, "7");
        click("Save");
        // The sell price is looked up by item identifier, matching the id typed in row 0.
        assertEquals(7, npc.getSellPrice(class_2960.method_60655("minecraft", "stick")));
    }
}
