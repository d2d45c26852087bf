package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcEditItemScreen;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcEditScreen;
import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcEditSettingsScreen;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

/** J21: the dialog NPC editor's settings and reward pages save to the server's NPC. */
class DialogNpcEditorTest extends EditorTestBase {
    @Test
    void settingsAndRewardReachTheServer() {
        DialogNPCEntity npc = spawn(KItems.SPAWN_DIALOG_NPC, 4, -3, DialogNPCEntity.class);
        openEditor(npc);
        assertInstanceOf(DialogNpcEditScreen.class, screen());

        click("Settings");
        assertInstanceOf(DialogNpcEditSettingsScreen.class, screen());
        click("Heal: No");
        click("Follow: No");
        click("Save");
        assertTrue(npc.isHealAfterDialog());
        assertTrue(npc.isLookAtPlayer());
        // the home shown at the block centre stays there
        class_243 home = npc.getHomePosVec();
        assertEquals(4.5, home.field_1352);
        assertEquals(-2.5, home.field_1350);

        assertInstanceOf(DialogNpcEditScreen.class, screen());
        click("Item");
        assertInstanceOf(DialogNpcEditItemScreen.class, screen());
        String reward = "minecraft:diamond,minecraft:emerald,minecraft:gold_ingot x2";
        fill("", 0, reward);
        fill("", 1, "say thanks");
        // the unfocused reward field shows the start of its text
        client().render();
        assertTrue(client().lastFrameText().stream().anyMatch(s -> s.startsWith("minecraft:diamond,")),
                client().lastFrameText().toString());
        click("Reset Always: No");
        click("Save");
        assertEquals(reward, npc.getRewardItemRaw());
        assertEquals("minecraft:diamond", npc.getRewardItemId());
        assertEquals("say thanks", npc.getOnVictoryCommand());
        assertTrue(npc.isRewardResetAlways());
        // both sync replies were awaited and swallowed: the hub stays, and the next open works
        assertInstanceOf(DialogNpcEditScreen.class, screen());
        client().method_1507(null);
        openEditor(npc);
        assertInstanceOf(DialogNpcEditScreen.class, screen());
    }
}
