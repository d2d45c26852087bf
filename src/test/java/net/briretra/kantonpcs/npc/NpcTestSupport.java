package net.briretra.kantonpcs.npc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.briretra.kantonpcs.PlayerTestBase;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/** Acts as the player on the NPCs: right-click, click and type on the client. */
abstract class NpcTestSupport extends PlayerTestBase {
    static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_60654(id));
    }

    /** How many of the item the player carries. */
    static int count(String id) {
        return host.player().method_31548().method_18861(item(id));
    }

    /** A right-click on the NPC (not sneaking), then the packets and screens settle. */
    static void rightClick(class_1297 npc) {
        host.interact(npc);
        host.tick(2);
    }

    /** A left click at a point of the current screen, then the packets both ways settle. */
    static void clickAt(double x, double y) {
        client().click(x, y);
        host.tick(3);
    }

    /** Clicks the centre of the widget whose label starts with text. */
    static void clickButton(String text) {
        class_339 w = screen().method_25396().stream().filter(c -> c instanceof class_339).map(c -> (class_339) c)
                .filter(b -> b.method_25369().getString().startsWith(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text + " on " + screen()));
        clickAt(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0);
    }

    /** Reads a dialog to its end: each click completes the typed page, the next one turns it. */
    static void clickThroughDialog(Class<? extends class_437> dialog) {
        for (int i = 0; i < 20 && dialog.isInstance(screen()); i++) {
            clickAt(320, 300);
        }
    }

    static List<String> frame() {
        host.tick(1);
        return client().lastFrameText();
    }

    /** The text is drawn in the next frame (wrapped lines joined by spaces). */
    static void assertShown(String text) {
        assertTrue(String.join(" ", frame()).contains(text), text + " not in " + client().lastFrameText());
    }
}
