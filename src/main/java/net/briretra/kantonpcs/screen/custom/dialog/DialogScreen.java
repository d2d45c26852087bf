/*
 * Shows an NPC's dialog one page at a time, revealing it one character per tick. The constructor
 * fills in variables, splits the text into pages at [p] and [n] markers, then re-splits it through
 * DialogPageSafety to at most two wrapped lines of 210 pixels. A left click first completes the
 * current page, then moves to the next one. Clicking past the last page calls method_25419, which
 * sends StartBattleAfterDialogC2SPacket for the NPC. battleProtection is opened in method_25426
 * and closed in both method_25419 and method_25432.
 */
package net.briretra.kantonpcs.screen.custom.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.dialog.ClientDialogVars;
import net.briretra.kantonpcs.dialog.DialogStringVars;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.StartBattleAfterDialogC2SPacket;
import net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class DialogScreen extends class_437 {
    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/dialog_box.png");
    private static final class_2960 ARROW_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/arrow_down.png");

    /**
     * Unscaled box size; drawn at scale 2 it fills the 460 by 84 area that method_25394 centres on
     * screen.
     */
    private static final int BACKGROUND_WIDTH = 230;
    private static final int BACKGROUND_HEIGHT = 42;
    private static final int LINE_SPACING = 5;
    private static final int ARROW_WIDTH = 10;
    private static final int ARROW_HEIGHT = 6;

    /**
     * Applies only to page 0: with a page fully typed by tick 5, a click at tick 10 is swallowed
     * and a click at tick 20 advances.
     */
    private static final int FIRST_PAGE_ADVANCE_LOCK_TICKS = 20;

    private final UUID npcUuid;

    private final List<String> rawPages;
    private int currentPage = 0;
    /**
     * Reset on every page turn and drives the arrow's bob; screenOpenTicks is never reset, so it
     * measures time since the screen opened.
     */
    private int tickCounter = 0;
    private int textIndex = 0;
    private int screenOpenTicks = 0;

    private String fullText = "";
    private String displayedText = "";

    /**
     * Resolved lazily while drawing the first line; if the lookup gives null it is tried again on
     * each later line.
     */
    private NpcType cachedNpcType = null;

    private final ClientNpcDialogBattleProtection battleProtection;

    public DialogScreen(String rawDialogText, UUID npcUuid) {
        super(class_2561.method_43470("Dialog"));
        this.npcUuid = npcUuid;
        this.battleProtection = new ClientNpcDialogBattleProtection(npcUuid);

        String playerName = ClientDialogVars.playerName();

        String dialogText = DialogStringVars.apply(rawDialogText, playerName);

        // Width 210 matches the wrap width in method_25394, and the limit of 2 lines keeps each
        // page inside the box.
        this.rawPages = DialogPageSafety.apply(
                parseDialogPages(dialogText),
                class_310.method_1551().field_1772,
                210,
                2
        );

        // With no pages fullText stays empty, so nothing is typed, and the first click after the
        // lock closes the screen.
        if (!rawPages.isEmpty()) {
            this.fullText = rawPages.get(0);
            this.displayedText = "";
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        battleProtection.open();
    }

    @Override
    public void method_25419() {
        battleProtection.close();

        // Sent whenever the uuid is non-null, whether method_25419 runs after the last page or is
        // called some other way.
        if (npcUuid != null) {
            ClientPlayNetworking.send(new StartBattleAfterDialogC2SPacket(npcUuid));
            KantoNpcs.LOGGER.info("Sent StartBattleAfterDialogC2SPacket for NPC {}", npcUuid);
        }

        super.method_25419();
    }

    @Override
    public void method_25432() {
        // Releases protection even when the screen is removed without passing through
        // method_25419.
        battleProtection.close();
        super.method_25432();
    }

    /**
     * Splits dialog into pages. Supports optional paging via {@code [p]}.
     *
     * <p>Within each page, {@code [n]} forces a real newline; every two such lines form a page,
     * all other text is left to wrap.
     */
    private List<String> parseDialogPages(String raw) {
        List<String> pages = new ArrayList<>();
        if (raw == null) return pages;

        // Example: "Hi[p]A[n]B[n]C" gives chunks "Hi" and "A[n]B[n]C", which become the pages
        // "Hi", "A\nB" and "C". Blank chunks are skipped.
        String[] pageChunks = raw.split(Pattern.quote("[p]"));
        for (String chunk : pageChunks) {
            if (chunk == null) continue;
            String trimmed = chunk.trim();
            if (trimmed.isEmpty()) continue;

            String[] srcLines = trimmed.split(Pattern.quote("[n]"));
            List<String> buffer = new ArrayList<>(2);
            for (String ln : srcLines) {
                buffer.add(ln);
                if (buffer.size() == 2) {
                    pages.add(String.join("\n", buffer).trim());
                    buffer.clear();
                }
            }
            if (!buffer.isEmpty()) {
                pages.add(String.join("\n", buffer).trim());
                buffer.clear();
            }
        }

        // Reached only when every chunk was blank; the fallback keeps one page made from the whole
        // raw text, with [n] turned into newlines.
        if (pages.isEmpty()) {
            pages.add(raw.replace("[n]", "\n").trim());
        }
        return pages;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        tickCounter++;
        screenOpenTicks++;

        battleProtection.tick();

        // x % 1 is always 0, so one more character is shown on every tick.
        if (tickCounter % 1 == 0) {
            if (textIndex < fullText.length()) {
                textIndex++;
                // Example: for fullText "Hello", the text grows from "H" on the first tick to
                // "Hello" on the fifth.
                displayedText = fullText.substring(0, textIndex);
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        final int scaledWidth = 460;
        final int scaledHeight = 84;
        final float scale = 2.0f;

        int x = (this.field_22789 - scaledWidth) / 2;
        // Centres the box horizontally and leaves 40 pixels between its bottom and the screen's
        // lower edge.
        int y = this.field_22790 - scaledHeight - 40;

        // Pushed here and popped at the end, so the translation and scale apply only to this box;
        // all later coordinates are unscaled box units.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, scale);

        context.method_25290(
                BACKGROUND_TEXTURE,
                0, 0,
                0, 0,
                BACKGROUND_WIDTH, BACKGROUND_HEIGHT,
                BACKGROUND_WIDTH, BACKGROUND_HEIGHT
        );

        // Rewraps the partial text every frame at the same width used to build the pages, so lines
        // break as they will on the finished page.
        List<class_5481> wrappedLines =
                field_22793.method_1728(class_2561.method_43470(displayedText), 210);

        int baseY = 8;
        int lineH = field_22793.field_2000 + LINE_SPACING;
        for (int i = 0; i < wrappedLines.size(); i++) {

            if (cachedNpcType == null) {
                cachedNpcType = ClientDialogVars.resolveNpcType(npcUuid);
            }

            // SLIM NPCs get red text; every other type, and an unresolved null, gets blue.
            int color = (cachedNpcType == NpcType.SLIM) ? 0xE00808 : 0x3050C8;

            context.method_51430(
                    field_22793,
                    wrappedLines.get(i),
                    10,
                    baseY + i * lineH,
                    color,
                    false
            );
        }

        // The arrow shows only when more pages remain and the current page is fully revealed.
        if (currentPage < rawPages.size() - 1 && textIndex >= fullText.length()) {
            List<class_5481> visibleLines =
                    field_22793.method_1728(class_2561.method_43470(displayedText), 210);
            if (!visibleLines.isEmpty()) {
                int textX = 10;
                int textY = 8;
                class_5481 lastLine = visibleLines.get(visibleLines.size() - 1);
                // Placed 2 pixels right of the end of the last visible line and 4 pixels below
                // that line's top.
                int arrowX = textX + field_22793.method_30880(lastLine) + 2;
                int arrowY = textY + (visibleLines.size() - 1) * (field_22793.field_2000 + LINE_SPACING) + 4;

                // The int cast keeps the bob between -2 and 2 pixels, and resetting tickCounter
                // restarts its phase on each new page.
                int offsetY = (int)(Math.sin(tickCounter * 0.6f) * 2);

                context.method_25290(
                        ARROW_TEXTURE,
                        arrowX,
                        arrowY + offsetY,
                        0,
                        0,
                        ARROW_WIDTH,
                        ARROW_HEIGHT,
                        ARROW_WIDTH,
                        ARROW_HEIGHT
                );
            }
        }

        context.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 drives the dialog; any other button goes to the superclass.
        if (button == 0) {
            // A click during typing completes the page at once and does not advance it.
            if (textIndex < fullText.length()) {
                textIndex = fullText.length();
                displayedText = fullText;
                return true;
            }

            if (currentPage == 0 && screenOpenTicks < FIRST_PAGE_ADVANCE_LOCK_TICKS) {
                return true;
            }

            currentPage++;
            // Stepping past the last page calls method_25419, which sends the battle-start packet.
            if (currentPage >= rawPages.size()) {
                this.method_25419();
            } else {
                fullText = rawPages.get(currentPage);
                displayedText = "";
                textIndex = 0;
                tickCounter = 0;
            }
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
