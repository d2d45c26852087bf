/*
 * Shows an NPC's paged dialog in a scaled box, typing out one character per tick, and advances on
 * left click. On the last main page, a click opens MoveTutorYesNoScreen, which calls back
 * applyAnswer. applyAnswer replaces the pages with the chosen Yes or No text, or ends at once if
 * that text is blank. When the dialog ends, it sends DialogFinishedC2SPacket, and for Yes a teach
 * request for the selected party slot, closes the battle protection opened in init and closes the
 * screen.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.dialog.ClientDialogVars;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.network.packet.custom.DialogFinishedC2SPacket;
import net.briretra.kantonpcs.screen.custom.dialog.DialogPageSafety;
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
public class MoveTutorNpcDialogScreen extends class_437 {
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/dialog_box.png");
    private static final class_2960 ARROW_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/arrow_down.png");
    /**
     * The 230x42 background is drawn at SCALE 2, which gives the 460x84 box that renderDialogBox
     * centres.
     */
    private static final int BACKGROUND_WIDTH = 230;
    private static final int BACKGROUND_HEIGHT = 42;
    private static final int LINE_SPACING = 5;
    private static final int ARROW_WIDTH = 10;
    private static final int ARROW_HEIGHT = 6;
    private static final float SCALE = 2.0f;

    public UUID getNpcUuid() { return this.npcUuid; }
    /**
     * Reparsed on each call and not passed through DialogPageSafety, unlike the pages built in
     * applyAnswer.
     */
    public java.util.List<String> getYesText() { return parseDialogPages(this.rawYesText); }
    public java.util.List<String> getNoText() { return parseDialogPages(this.rawNoText); }
    private final UUID npcUuid;
    private final net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection battleProtection;
    private final java.util.List<String> pages;
    private final String rawYesText;
    private final String rawNoText;

    /**
     * Once true, the last page no longer opens the Yes/No screen, and running past the final page
     * ends the dialog instead.
     */
    private boolean inAnswerBranch = false;
    private boolean tutorYesBranch = false; // true if the chosen branch is "Yes"

    private int currentPage = 0;
    private int tickCounter = 0;
    /**
     * textIndex counts how many characters of fullText are revealed; displayedText is always that
     * prefix.
     */
    private int textIndex = 0;
    private String fullText = "";
    private String displayedText = "";
    private NpcType cachedNpcType = null;

    public MoveTutorNpcDialogScreen(UUID npcUuid, String mainText, String yesText, String noText) {
        super(class_2561.method_43470("Dialog"));
        this.npcUuid = npcUuid;
        this.battleProtection = new net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection(npcUuid);
        // Stash branch texts
        this.rawYesText = yesText == null ? "" : yesText;
        this.rawNoText = noText == null ? "" : noText;

        // Parse and safety-split for rendering
        this.pages = new ArrayList<>(DialogPageSafety.apply(
            parseDialogPages(mainText),
            class_310.method_1551().field_1772,
            210,
            2
        ));

        // If no page survives, fullText stays "" and the first click goes straight to the Yes/No
        // screen, since page 0 counts as the last.
        if (!pages.isEmpty()) {
            // Strip any [yn] tokens so they don't render
            this.fullText = stripYn(pages.get(0));
            this.displayedText = "";
        }
    }

    // Secondary ctor: show a branch (answer) page set directly (Yes/No)
    public MoveTutorNpcDialogScreen(UUID npcUuid, java.util.List<String> branchPages, boolean yesBranch) {
        super(class_2561.method_43470("Dialog"));
        this.npcUuid = npcUuid;
        this.battleProtection = new net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection(npcUuid);
        this.rawYesText = "";
        this.rawNoText = "";
        this.pages = new ArrayList<>();
        if (branchPages != null) this.pages.addAll(
            DialogPageSafety.apply(
                branchPages,
                class_310.method_1551().field_1772,
                210,
                2
            )
        );

        this.currentPage = 0;
        this.fullText = stripYn(pages.isEmpty() ? "" : pages.get(0));
        this.displayedText = "";
        this.textIndex = 0;
        this.tickCounter = 0;
        this.inAnswerBranch = true;
        this.tutorYesBranch = yesBranch;
    }

    private static String stripYn(String s) {
        if (s == null) return "";
        return s.replace("[yn]", "");
    }

    /**
     * Splits on [p] into chunks and then each chunk on [n], packing two source lines per page. For
     * example, "A[n]B[n]C[p]D" gives "A\nB", "C" and "D". Blank chunks are skipped.
     */
    private java.util.List<String> parseDialogPages(String raw) {
        java.util.List<String> pages = new java.util.ArrayList<>();
        if (raw == null) return pages;
        String[] pageChunks = raw.split("\\[p]");
        for (String chunk : pageChunks) {
            if (chunk == null) continue;
            String trimmed = chunk.trim();
            if (trimmed.isEmpty()) continue;
            String[] srcLines = trimmed.split("\\[n]");
            java.util.List<String> buffer = new java.util.ArrayList<>(2);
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
        // When every chunk is blank, for example raw "" or "  ", one page holding the trimmed raw
        // text with [n] as newlines is returned, so non-null input never yields an empty list.
        if (pages.isEmpty()) pages.add(raw.replace("[n]", "\n").trim());
        return pages;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Protection is opened here and closed on each ending path and in method_25419.
        this.battleProtection.open();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.battleProtection.tick();
        tickCounter++;

        // The modulo by 1 never skips a tick, so a 40-character page is fully revealed after 40
        // ticks.
        if (tickCounter % 1 == 0 && textIndex < fullText.length()) {
            textIndex++;
            displayedText = fullText.substring(0, textIndex);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        renderDialogBox(context, delta);
    }

    public void renderDialogBox(class_332 context, float delta) {
        int scaledWidth = 460;
        int scaledHeight = 84;
        // Centres the box horizontally and puts its bottom edge 40 pixels above the screen bottom.
        int x = (this.field_22789 - scaledWidth) / 2;
        int y = this.field_22790 - scaledHeight - 40;

        // After the push, translate and scale, everything below is drawn in unscaled 230x42 box
        // coordinates until the pop at the end.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(SCALE, SCALE, SCALE);

        context.method_25290(BACKGROUND_TEXTURE,
                0, 0,
                0, 0,
                BACKGROUND_WIDTH, BACKGROUND_HEIGHT,
                BACKGROUND_WIDTH, BACKGROUND_HEIGHT);

        // Wrapping at 210 from x=10 leaves a 10-pixel margin on each side of the 230-wide
        // background.
        List<class_5481> wrappedLines = this.field_22793.method_1728(class_2561.method_43470(displayedText), 210);
        int baseY = 8;
        int lineH = this.field_22793.field_2000 + LINE_SPACING;
        for (int i = 0; i < wrappedLines.size(); i++) {
            // The NPC type is resolved lazily on the first drawn line and then cached. A null
            // result is retried on the next line or frame.
            if (cachedNpcType == null) {
                cachedNpcType = ClientDialogVars.resolveNpcType(npcUuid);
            }
            int color = cachedNpcType == NpcType.SLIM ? 0xe00808 : 0x3050c8;
            context.method_51430(this.field_22793, wrappedLines.get(i), 10, baseY + i * lineH, color, false);
        }

        // Check if the next page requires choices (and thus will create an answer screen)
        boolean hasMorePages = currentPage < pages.size() - 1;
        // hasMorePages needs a page after the current one while this needs the last page, so the
        // two never hold together. The arrow therefore shows on every fully typed page except the
        // last.
        boolean choiceWillOpenNow = isOnLastPage() && hasAnswers()
            && textIndex >= fullText.length() && !inAnswerBranch;

        // Hide arrow only when opening a choice screen; otherwise it shows until the final page completes
        if (hasMorePages && textIndex >= fullText.length() && !choiceWillOpenNow) {
            List<class_5481> visibleLines = this.field_22793.method_1728(class_2561.method_43470(displayedText), 210);

            if (!visibleLines.isEmpty()) {
                int textX = 10;
                int textY = 8;

                class_5481 lastLine = visibleLines.get(visibleLines.size() - 1);
                // The arrow sits 2 pixels right of the last visible line and 4 pixels below its
                // top, bobbing by up to 2 pixels with sin(tick*0.6).
                int arrowX = textX + this.field_22793.method_30880(lastLine) + 2;
                int arrowY = textY + (visibleLines.size() - 1) * (this.field_22793.field_2000 + LINE_SPACING) + 4;

                int offsetY = (int) (Math.sin(tickCounter * 0.6f) * 2);

                context.method_25290(ARROW_TEXTURE,
                        arrowX, arrowY + offsetY,
                        0, 0,
                        ARROW_WIDTH, ARROW_HEIGHT,
                        ARROW_WIDTH, ARROW_HEIGHT);
            }
        }

        context.method_51448().method_22909();
    }

    private boolean isOnLastPage() {
        return currentPage >= pages.size() - 1;
    }

    /**
     * Constant true, so every main dialog ends in the Yes/No screen.
     */
    private boolean hasAnswers() {
        // Every tutor dialog ends with a Yes/No choice
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button advances the dialog; other buttons go to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

    // The first click while typing just reveals the whole page, without advancing.
    if (textIndex < fullText.length()) {
            textIndex = fullText.length();
            displayedText = fullText;
            return true;
        }

        if (!inAnswerBranch && isOnLastPage() && hasAnswers()) {
            // Passes this screen so the Yes/No screen can call applyAnswer on it.
            class_310.method_1551().method_1507(new MoveTutorYesNoScreen(this));
            return true;
        }

        currentPage++;
        if (currentPage >= pages.size()) {
            if (!inAnswerBranch) {
                // Linear dialog finished, ask for Yes/No question
                class_310.method_1551().method_1507(new MoveTutorYesNoScreen(this));
            } else {
                // no more pages
                if (tutorYesBranch) {
                    // User chose Yes: finish the dialog, then attempt the tutor move
                    int slot = 0;
                    try {
                        // Any failure leaves slot 0, and an out-of-range value is also reset, so
                        // -1 or 6 both become 0.
                        slot = CobblemonClient.INSTANCE.getStorage().getSelectedSlot();
                    } catch (Throwable ignored) {}
                    if (slot < 0 || slot > 5) slot = 0;
                    // The finished notice is sent before the teach request, so the server receives
                    // them in that order.
                    ClientPlayNetworking.send(new DialogFinishedC2SPacket(npcUuid));
                    net.briretra.kantonpcs.network.packet.custom.AttemptTeachTutorMoveC2SPacket pkt =
                            new net.briretra.kantonpcs.network.packet.custom.AttemptTeachTutorMoveC2SPacket(npcUuid, slot);
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(pkt);
                } else {
                    ClientPlayNetworking.send(new DialogFinishedC2SPacket(npcUuid));
                }
                // Protection is closed before passing null to method_1507, so it does not depend
                // on method_25419 running.
                this.battleProtection.close();
                class_310.method_1551().method_1507(null);
            }
        } else {
            // Loads the next page with [yn] removed and restarts the typewriter from the first
            // character.
            fullText = stripYn(pages.get(currentPage));
            displayedText = "";
            textIndex = 0;
            tickCounter = 0;
        }
        return true;
    }

    // Called by yes/no screen
    public void applyAnswer(boolean yes) {
        inAnswerBranch = true;
    tutorYesBranch = yes;
        // Inform server of the chosen answer
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
            new net.briretra.kantonpcs.network.packet.custom.DialogAnswerSelectedC2SPacket(npcUuid, yes));
        java.util.List<String> ans = new java.util.ArrayList<>(
            DialogPageSafety.apply(
                parseDialogPages(yes ? rawYesText : rawNoText),
                class_310.method_1551().field_1772,
                210,
                2
            )
        );
        boolean hasContent = false;
        if (ans != null) {
            for (int i = 0; i < ans.size(); i++) {
                String t = ans.get(i);
                // Newlines are removed before the blank check, so a page of only "\n" counts as
                // empty.
                if (t != null && !t.replace("\n", "").trim().isEmpty()) { hasContent = true; break; }
            }
        }
        if (!hasContent) {
            // No follow-up dialog configured - for Yes, perform tutor attempt; either way send finished
            if (yes) {
                int slot = 0;
                try {
                    slot = CobblemonClient.INSTANCE.getStorage().getSelectedSlot();
                } catch (Throwable ignored) {}
                if (slot < 0 || slot > 5) slot = 0;
                ClientPlayNetworking.send(new DialogFinishedC2SPacket(npcUuid));
                net.briretra.kantonpcs.network.packet.custom.AttemptTeachTutorMoveC2SPacket pkt =
                        new net.briretra.kantonpcs.network.packet.custom.AttemptTeachTutorMoveC2SPacket(npcUuid, slot);
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(pkt);
            } else {
                ClientPlayNetworking.send(new DialogFinishedC2SPacket(npcUuid));
            }
            this.battleProtection.close();
            class_310.method_1551().method_1507(null);
            return;
        }
        // Swap to first page of answer and restart typewriter
        pages.clear();
        // The main pages are discarded, and because inAnswerBranch is set, the end of these pages
        // finishes the dialog rather than asking again.
        pages.addAll(ans);
        currentPage = 0;
        fullText = stripYn(pages.get(currentPage));
        displayedText = "";
        textIndex = 0;
        tickCounter = 0;
        class_310.method_1551().method_1507(this);
    }

    @Override
    public void method_25419() {
        // Clear protection state when this screen closes
        this.battleProtection.close();
        // If the dialog was fully shown on its last page when closing, notify server
        try {
            // The dialog counts as finished only on the last page with all text revealed,
            // comparing lengths without newlines. For example, fullText "Hi\nthere" with "Hi\nthe"
            // shown gives 5 < 7, so nothing is sent.
            boolean finished = (currentPage >= pages.size() - 1)
                    && (displayedText != null && displayedText.replace("\n", "").length() >= stripYn(fullText == null ? "" : fullText).replace("\n", "").length());
            if (finished) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new net.briretra.kantonpcs.network.packet.custom.DialogFinishedC2SPacket(npcUuid));
            }
        } catch (Throwable ignored) {}
        // Any exception from the check or the send is swallowed, so the superclass close always
        // runs.
        super.method_25419();
    }
}
