package net.briretra.kantonpcs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.entity.custom.util.BattleType;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_243;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_437;

/** Acts as an admin on the NPC editors: opens editors, clicks and types in screens. */
abstract class EditorTestBase extends PlayerTestBase {
    private static final int KEY_A = 65;
    private static final int KEY_LEFT_CONTROL = 341;

    /** Sneak + right-click with an empty hand: the server sends the NPC's data, which opens its editor. */
    static void openEditor(class_1297 npc) {
        host.player().setSneaking(true);
        host.interact(npc);
        host.player().setSneaking(false);
        host.tick(2);
    }

    /** Clicks the centre of the widget whose label (or text field hint) is label, then lets packets flow. */
    static void click(String label) {
        clickBelow(label, 0);
    }

    /** Clicks rows widget-heights below the centre of the widget labelled label (a dropdown's options). */
    static void clickBelow(String label, int rows) {
        class_339 w = widget(label, 0);
        assertTrue(client().click(w.method_46426() + w.method_25368() / 2.0,
                w.method_46427() + (rows + 0.5) * w.method_25364()), "click on '" + label + "' not taken");
        host.tick(3);
    }

    /** Replaces the text of the nth text field hinted hint (clicked, all selected, typed over). */
    static void fill(String hint, int nth, String text) {
        fill(widget(hint, nth), text);
    }

    static void fill(String hint, String text) {
        fill(hint, 0, text);
    }

    /** Replaces the text of the text field w (clicked, all selected, typed over). */
    static void fill(class_339 w, String text) {
        client().click(w.method_46426() + 1, w.method_46427() + w.method_25364() / 2.0);
        client().method_22683().setKeyDown(KEY_LEFT_CONTROL, true);
        client().pressKey(KEY_A);
        client().method_22683().setKeyDown(KEY_LEFT_CONTROL, false);
        client().type(text);
    }

    /** The nth widget of the current screen (nested lists included) labelled label. */
    static class_339 widget(String label, int nth) {
        client().render();
        List<class_339> found = new ArrayList<>();
        collect(screen().method_25396(), label, found);
        assertNotNull(nth < found.size() ? found.get(nth) : null,
                "no widget '" + label + "' #" + nth + " on " + screen().getClass().getSimpleName());
        return found.get(nth);
    }

    /** Calls the NPC's method by name: the battle and rival NPCs have the same methods but no common type. */
    static Object call(Object npc, String method, Object... args) {
        try {
            return npc.getClass().getMethod(method, Arrays.stream(args).map(Object::getClass).toArray(Class[]::new))
                    .invoke(npc, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(method, e);
        }
    }

    /** A battler's (battle or rival NPC's) settings page saves to the server. */
    static void battlerSettingsPageSaves(class_1792 spawnItem, Class<? extends class_1297> type,
            Class<? extends class_437> hub, Class<? extends class_437> settings) {
        class_1297 npc = spawn(spawnItem, 3, 0, type);
        openEditor(npc);
        assertInstanceOf(hub, screen());
        click("Settings");
        assertInstanceOf(settings, screen());
        fill("Enter size...", "1,5");
        fill("Home X", "5,5");
        fill("Entity Z", "2,5");
        fill("Home Yaw", "90");
        fill("Seconds", "30");
        click("Sitting: No");
        click("Lock Pos: No");
        click("Save");

        assertInstanceOf(hub, screen());
        assertEquals(1.5f, call(npc, "getNpcSize"));
        assertEquals(new class_243(5.5, 64, 0.5), call(npc, "getHomePosVec"));
        assertEquals(2.5, npc.method_23321());
        assertEquals(90f, call(npc, "getHomeYaw"));
        assertEquals(30, call(npc, "getRematchCooldownSeconds"));
        assertTrue((boolean) call(npc, "isSitting"));
        assertTrue((boolean) call(npc, "isLockPos"));
    }

    /** A battler's hub (name, battle type), model and dialogs pages save to the server. */
    static void battlerNameModelAndDialogsSave(class_1297 npc, String name, int typeRow, BattleType battleType) {
        fill("Enter name...", name);
        click("Not Set");
        clickBelow("Not Set", typeRow);
        click("Save");
        assertEquals(name, call(npc, "getNpcName"));
        assertEquals(battleType, call(npc, "getBattleType"));

        click("Change Model");
        client().click(295, 122); // the first skin of the grid: the first-run trainer.png
        click("Wide");
        click("Save");
        assertEquals("kantonpcs:external_skins/trainer", call(npc, "getNpcSkin").toString());
        assertEquals(NpcType.SLIM, call(npc, "getNpcType"));

        click("Dialogs");
        fill("Enter dialog ID...", "admDialog");
        click("Save");
        assertEquals("admDialog", call(npc, "getDialogId"));
    }

    /** A battler's seek, item and money pages save to the server, and its NPC Reset clears the player's win. */
    static void battlerSeekRewardsAndResetSave(class_1297 npc, Class<? extends class_437> hub) {
        click("Seek Player");
        click("Seek Player: Yes");
        fill("Blocks Range (limit: 16)", "12");
        click("Save");
        assertFalse((boolean) call(npc, "willSeekPlayer"));
        assertEquals(12, call(npc, "getSeekRange"));

        click("Item");
        fill("", 0, "diamond");
        fill("", 1, "say won");
        click("Reset Always: No");
        click("Save");
        assertEquals("diamond", call(npc, "getRewardItemId"));
        assertEquals("say won", call(npc, "getOnVictoryCommand"));
        assertTrue((boolean) call(npc, "isRewardResetAlways"));

        click("Money");
        fill("0", "250");
        click("Save");
        assertEquals(250, call(npc, "getMoneyReward"));

        call(npc, "markPlayerWon", host.player().method_5667());
        click("NPC Reset");
        assertFalse((boolean) call(npc, "hasPlayerWon", host.player().method_5667()));
        assertInstanceOf(hub, screen());
    }

    /** The Item page of a mart or trader saves a reward command and Reset Always to the server. */
    static void itemPageSaves(class_1297 npc) {
        click("Item");
        fill("", 0, "emerald x5");
        fill("", 1, "say reward for @s");
        click("Reset Always: No");
        click("Save");
        assertItemPageKept(npc);
    }

    /** A later save of another page keeps what the Item page set. */
    static void assertItemPageKept(class_1297 npc) {
        assertEquals("say reward for @s", call(npc, "getOnVictoryCommand"));
        assertTrue((boolean) call(npc, "isRewardResetAlways"));
    }

    private static void collect(List<? extends class_364> children, String label, List<class_339> found) {
        for (class_364 child : children) {
            if (child instanceof class_339 w && w.method_25369().getString().equals(label)) {
                found.add(w);
            }
            if (child instanceof class_4069 parent) {
                collect(parent.method_25396(), label, found);
            }
        }
    }
}
