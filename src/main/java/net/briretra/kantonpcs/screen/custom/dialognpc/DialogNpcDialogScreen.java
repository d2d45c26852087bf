/*
 * Shows an NPC's dialog as a paged, typewriter-style text box at the bottom of the screen, and
 * reports the outcome to the server. The constructor splits the main text into pages of up to two
 * lines. Each tick then reveals one more character of the current page. Left clicks either finish
 * the typing, advance the page, or open a yes/no screen on the last page when answer texts exist.
 * That yes/no screen calls applyAnswer, which sends the choice, swaps in the pages of the chosen
 * answer and reopens this screen. Battle protection is opened in init and closed on close, and the
 * finish packet goes out at most once.
 */
package net.briretra.kantonpcs.screen.custom.dialognpc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.dialog.ClientDialogVars;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.DialogAnswerSelectedC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.DialogFinishedC2SPacket;
import net.briretra.kantonpcs.screen.custom.dialog.DialogPageSafety;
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
public class DialogNpcDialogScreen extends class_437 {

    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/dialog_box.png");
    private static final class_2960 ARROW_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/arrow_down.png");

    private static final int BACKGROUND_WIDTH = 230;
    private static final int BACKGROUND_HEIGHT = 42;
    private static final int LINE_SPACING = 5;
    private static final int ARROW_WIDTH = 10;
    private static final int ARROW_HEIGHT = 6;
    private static final float SCALE = 2.0f;

    private final UUID npcUuid;
    private final ClientNpcDialogBattleProtection battleProtection;

    /**
     * Mutable because applyAnswer replaces the main pages with the chosen answer's pages in place.
     */
    private final List<String> pages;
    private final String rawYesText;
    private final String rawNoText;

    /**
     * Set once an answer is chosen, so reaching the last page afterwards ends the dialog instead
     * of offering the choice again.
     */
    private boolean inAnswerBranch = false;
    private boolean finishPacketSent = false; // avoid duplicate server notifications

    private int currentPage = 0;
    private int tickCounter = 0;
    private int textIndex = 0;
    private String fullText = "";
    private String displayedText = "";
    private NpcType cachedNpcType = null;

    public DialogNpcDialogScreen(UUID npcUuid, String mainText, String yesText, String noText) {
        super(class_2561.method_43470("Dialog"));
        this.npcUuid = npcUuid;
        this.battleProtection = new ClientNpcDialogBattleProtection(npcUuid);

        // Null answer texts become empty, which hasAnswers reads as no choice to offer.
        this.rawYesText = yesText == null ? "" : yesText;
        this.rawNoText  = noText  == null ? "" : noText;

        // Build CAPPED main pages, then clamp for render width/height
        this.pages = new ArrayList<>(
                DialogPageSafety.apply(
                        parseDialogPages(mainText),
                        class_310.method_1551().field_1772,
                        210, // TEXT_WRAP_WIDTH before scaling
                        2    // lines per page
                )
        );

        // With no pages, fullText stays empty, so the first click skips typing and goes straight
        // to the end-of-dialog logic.
        if (!pages.isEmpty()) {
            this.fullText = stripYn(pages.get(0));
            this.displayedText = "";
        }
    }

    /**
     * The [yn] marker is removed from any text before it is shown or measured.
     */
    private static String stripYn(String text) {
        if (text == null) return "";
        return text.replace("[yn]", "");
    }

    /**
     * Splits on [p] into chunks, then on [n] into lines, and puts at most two lines on each page;
     * for example "A[n]B[n]C[p]D" gives "A\nB", "C" and "D". Blank chunks are skipped and null
     * input gives an empty list.
     */
    private List<String> parseDialogPages(String raw) {
        List<String> pages = new ArrayList<>();
        if (raw == null) return pages;

        // split on [p]; group lines while respecting manual [n]
        String[] pageChunks = raw.split("\\[p]");
        for (String chunk : pageChunks) {
            if (chunk == null) continue;
            String trimmed = chunk.trim();
            if (trimmed.isEmpty()) continue;

            String[] srcLines = trimmed.split("\\[n]");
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

        // If every chunk was blank, the whole raw text, with [n] turned into line breaks, becomes
        // the only page.
        if (pages.isEmpty()) {
            pages.add(raw.replace("[n]", "\n").trim());
        }
        return pages;
    }

    public UUID getNpcUuid() { return npcUuid; }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Runs again each time applyAnswer reopens this screen.
        battleProtection.open();
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return false; }

    @Override
    public void method_25393() {
        super.method_25393();
        battleProtection.tick();
        tickCounter++;

        // Reveals one character per tick until the page is fully shown; tickCounter also drives
        // the arrow's bobbing.
        if (tickCounter % 1 == 0 && textIndex < fullText.length()) {
            textIndex++;
            displayedText = fullText.substring(0, textIndex);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        renderDialogBox(context, delta);
    }

    /**
     * Draws in the box's own 230x42 space, scaled by 2; for example on a 854x480 screen the 460x84
     * box sits at x=197, y=356.
     */
    public void renderDialogBox(class_332 context, float delta) {
        int scaledWidth = (int)(BACKGROUND_WIDTH * SCALE);
        int scaledHeight = (int)(BACKGROUND_HEIGHT * SCALE);
        int x = (field_22789 - scaledWidth) / 2;
        int y = field_22790 - scaledHeight - 40;

        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(SCALE, SCALE, SCALE);
        context.method_25290(BACKGROUND_TEXTURE, 0, 0, 0, 0, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);

        // must match the wrap used for capping pages
        final int TEXT_WRAP_WIDTH = 210;

        List<class_5481> wrappedLines = this.field_22793.method_1728(class_2561.method_43470(displayedText), TEXT_WRAP_WIDTH);

        int baseY = 8;
        int lineH = this.field_22793.field_2000 + LINE_SPACING;

        for (int i = 0; i < wrappedLines.size(); i++) {
            // The NPC type is looked up once, on the first frame that has text, and reused: slim
            // NPCs get red text, all others blue.
            if (cachedNpcType == null) {
                cachedNpcType = ClientDialogVars.resolveNpcType(npcUuid);
            }
            int color = (cachedNpcType == NpcType.SLIM) ? 0xE00808 : 0x3050C8;

            context.method_51430(this.field_22793, wrappedLines.get(i), 10, baseY + i * lineH, color, false);
        }

        // Only page arrow if we haven't yet opened choice now
        boolean hasMorePages = currentPage < pages.size() - 1;
        boolean choiceWillOpenNow = isOnLastPage() && hasAnswers() && textIndex >= fullText.length() && !inAnswerBranch;

        // The arrow appears only once the page is fully typed and another page follows.
        if (hasMorePages && textIndex >= fullText.length() && !choiceWillOpenNow) {
            List<class_5481> visibleLines = this.field_22793.method_1728(class_2561.method_43470(displayedText), TEXT_WRAP_WIDTH);
            if (!visibleLines.isEmpty()) {
                int textX = 10;
                int textY = 8;

                class_5481 lastLine = visibleLines.get(visibleLines.size() - 1);
                // Places the arrow 2 units right of the last wrapped line, so it follows the end
                // of the text.
                int arrowX = textX + this.field_22793.method_30880(lastLine) + 2;
                int arrowY = textY + (visibleLines.size() - 1) * (this.field_22793.field_2000 + LINE_SPACING) + 4;

                // Bobs the arrow up and down by up to 2 units.
                int offsetY = (int)(Math.sin(tickCounter * 0.6f) * 2);
                context.method_25290(ARROW_TEXTURE, arrowX, arrowY + offsetY, 0, 0, ARROW_WIDTH, ARROW_HEIGHT, ARROW_WIDTH, ARROW_HEIGHT);
            }
        }

        context.method_51448().method_22909();
    }

    private boolean isOnLastPage() { return currentPage >= pages.size() - 1; }
    private boolean hasAnswers() { return !rawYesText.isEmpty() || !rawNoText.isEmpty(); }

    /**
     * Every end-of-dialog path goes through here, so the server gets at most one finish packet.
     */
    private void sendFinishPacketOnce() {
        if (finishPacketSent) return;
        finishPacketSent = true;
        ClientPlayNetworking.send(new DialogFinishedC2SPacket(npcUuid));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button drives the dialog; other buttons get the default handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        // A click while text is still typing shows the whole page at once instead of advancing.
        if (textIndex < fullText.length()) {
            textIndex = fullText.length();
            displayedText = fullText;
            return true;
        }

        if (!inAnswerBranch && isOnLastPage() && hasAnswers()) {
            // do NOT send DialogFinishedC2S here
            class_310.method_1551().method_1507(new DialogYesNoScreen(this));
            return true;
        }

        // Going past the last page ends the dialog; otherwise the next page is loaded and typing
        // restarts from zero.
        currentPage++;
        if (currentPage >= pages.size()) {
            sendFinishPacketOnce(); // end of reading, no choice selected
            method_25419();         // close() also guards against double sends
        } else {
            fullText = stripYn(pages.get(currentPage));
            displayedText = "";
            textIndex = 0;
            tickCounter = 0;
        }
        return true;
    }

    // Called by DialogYesNoScreen
    public void applyAnswer(boolean yes) {
        inAnswerBranch = true;
        ClientPlayNetworking.send(new DialogAnswerSelectedC2SPacket(npcUuid, yes));

        List<String> ans = new ArrayList<>(DialogPageSafety.apply(
                parseDialogPages(yes ? rawYesText : rawNoText),
                class_310.method_1551().field_1772,
                210,
                2
        ));

        if (ans.isEmpty()) {
            // nothing more to show; treat as finished
            sendFinishPacketOnce();
            battleProtection.close();
            class_310.method_1551().method_1507(null);
            return;
        }

        currentPage = 0;
        fullText = stripYn(ans.get(0));
        displayedText = "";
        textIndex = 0;
        tickCounter = 0;

        pages.clear();
        pages.addAll(ans);
        // Setting this screen again re-runs init and restarts the typewriter on the first answer
        // page.
        class_310.method_1551().method_1507(this);
    }

    @Override
    public void method_25419() {
        battleProtection.close();

        // Safety net: only send finish if the player actually finished dialog
        // (i.e., not opening the yes/no modal and fully reading the last page)
        try {
            // Counts as finished only on the last page with all of its characters shown, with line
            // breaks ignored in the comparison.
            boolean finished =
                    (currentPage >= pages.size() - 1) &&
                            (displayedText != null) &&
                            (displayedText.replace("\n","").length() >=
                                    stripYn(fullText == null ? "" : fullText).replace("\n","").length());

            if (finished) {
                sendFinishPacketOnce();
            }
        } catch (Throwable ignored) {}

        super.method_25419();
    }
}
