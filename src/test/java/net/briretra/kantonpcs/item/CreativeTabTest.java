/*
 * Looks up the mod's creative tab by its id, checks its display name and icon, then fills its
 * entries and compares the items it lists with every registry id in the kantonpcs namespace. The
 * two are compared as ordered lists, so the tab must list the items in registry order, and the
 * size check pins the mod at ten items.
 */
package net.briretra.kantonpcs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import net.briretra.kantonpcs.HostTestBase;
import net.minecraft.class_1761;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** J11: the creative tab kantonpcs:kanto_npcs lists every item the mod registers. */
class CreativeTabTest extends HostTestBase {
    @Test
    void tabListsTheModsItems() {
        class_1761 tab = class_7923.field_44687.method_10223(class_2960.method_60655("kantonpcs", "kanto_npcs"));
        assertEquals("Kanto NPCs", tab.getDisplayName().getString());
        assertSame(KItems.NPC_PRESET, tab.getIcon().method_7909());

        tab.updateEntries(new class_1761.class_8128(true));
        List<class_2960> listed = tab.getDisplayStacks().stream()
                .map(stack -> class_7923.field_41178.method_10221(stack.method_7909())).collect(Collectors.toList());
        List<class_2960> registered = class_7923.field_41178.method_10235().stream()
                .filter(id -> id.method_12836().equals("kantonpcs")).collect(Collectors.toList());
        assertEquals(registered, listed);
        // Guards against both lists being wrong in the same way, for instance both empty.
        assertEquals(10, listed.size());
    }
}
