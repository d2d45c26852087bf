/*
 * Spawns a mart NPC and a rival NPC, then deletes them with two tools and checks each refusal on
 * the way. The barrier acts only while sneaking. The remove item is refused first outside creative
 * and then without admin permission, each time with its own chat message and with the NPC left in
 * place. Permission level 4 restores admin so the final deletion succeeds, after which no entity
 * other than the player may remain in the box near the origin.
 */
package net.briretra.kantonpcs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.briretra.kantonpcs.PlayerTestBase;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;

import org.junit.jupiter.api.Test;

/** J9: the remove-NPC item, or a barrier while sneaking, deletes a Kanto NPC for an admin in creative. */
class RemoveNpcItemTest extends PlayerTestBase {
    @Test
    void removeItemAndBarrierDeleteNpcs() {
        class_1297 mart = spawn(KItems.SPAWN_MART_NPC, 0, 2, class_1297.class);
        class_1297 rival = spawn(KItems.SPAWN_RIVAL_NPC, 2, 2, class_1297.class);

        // A barrier without sneaking does nothing.
        host.player().setStackInHand(class_1268.field_5808, new class_1799(class_1802.field_8077));
        host.interact(rival);
        assertFalse(rival.method_31481());
        host.player().setSneaking(true);
        assertEquals(class_1269.field_5812, host.interact(rival));
        host.player().setSneaking(false);
        assertTrue(rival.method_31481());
        assertEquals("Rival NPC deleted.", last());

        // Out of creative, then without admin: refused, the NPC stays.
        host.player().setStackInHand(class_1268.field_5808, new class_1799(KItems.REMOVE_NPC));
        host.player().setCreative(false);
        // Both refusals are tried on the same mart, so the final successful delete also shows that
        // the NPC survived them.
        assertEquals(class_1269.field_5814, host.interact(mart));
        assertEquals("You must be in Creative mode to edit Kanto NPCs.", last());
        host.player().setCreative(true);
        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 0);
        assertEquals(class_1269.field_5814, host.interact(mart));
        assertEquals("You need admin permission to do that.", last());
        assertFalse(mart.method_31481());

        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 4);
        assertEquals(class_1269.field_5812, host.interact(mart));
        assertTrue(mart.method_31481());
        assertEquals("Mart NPC deleted.", last());
        // The box spans x and z from -5 to 5 and heights 60 to 70, so any NPC left near the test
        // area would be found.
        assertTrue(host.world().method_8390(class_1297.class, new class_238(-5, 60, -5, 5, 70, 5), e -> e != host.player()).isEmpty());
    }
}
