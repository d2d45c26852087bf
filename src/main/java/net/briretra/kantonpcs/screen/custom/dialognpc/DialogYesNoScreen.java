/*
 * Draws a Yes/No choice box over the parent NPC dialog and reports the chosen answer back to it.
 * Each frame draws the parent's dialog box, then the scaled box texture, the two scaled labels and
 * an arrow beside the selected one. The box position is recomputed from the window size on every
 * call, so layout, hit-testing and drawing follow resizes. Mouse movement, arrow keys and clicks
 * change selected, and Enter, Space or a left click on a label call confirm, which passes the
 * answer to the parent's applyAnswer. A battle-protection helper keyed to the parent's NPC UUID is
 * opened on init, ticked each tick and closed when the screen closes or is removed.
 */
package net.briretra.kantonpcs.screen.custom.dialognpc;

import net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Caixa de escolha Sim/Não exibida sobre o diálogo do NPC.
 */
@Environment(EnvType.CLIENT)
public class DialogYesNoScreen extends class_437 {
    private static final class_2960 BOX = class_2960.method_60655("kantonpcs", "textures/gui/yesno_box.png");
    private static final class_2960 ARROW = class_2960.method_60655("kantonpcs", "textures/gui/arrow_grey.png");

    // Caixa (textura)
    private static final int BOX_W = 244, BOX_H = 184;
    /**
     * Shrinks the 244x184 box texture when drawn; computeBoxXY uses the truncated size 87x66
     * (244*0.36 = 87.84, 184*0.36 = 66.24).
     */
    private static final float BOX_SCALE = 0.36f;

    // TEXTO — TEXT_SCALE é a razão final desejada (ex.: 1.35 => fonte 35% maior que padrão)
    private static final float TEXT_SCALE = 1.35f;

    // multiplicador do espaçamento vertical entre "Yes" e "No"
    private static final float LINE_GAP_MULTIPLIER = 1.7f;

    // Seta
    private static final float ARROW_SCALE = 1.9f;

    // ========= OFFSETS AJUSTÁVEIS =========
    private static final int TEXT_OFFSET_X  = 14; // offset horizontal do texto
    private static final int ARROW_OFFSET_X = 0;  // offset horizontal da seta

    private static final int ARROW_Y_NUDGE = 0;   // offset vertical da seta
    /**
     * Extra downward shift that is added only when No is selected, on top of the text gap.
     */
    private static final int NO_ARROW_EXTRA_Y = 5; // ajuste extra da seta no "No"

    private final DialogNpcDialogScreen parent;
    private int selected = 0; // 0=Yes,1=No
    private final ClientNpcDialogBattleProtection battleProtection;

    public DialogYesNoScreen(DialogNpcDialogScreen parent) {
        super(class_2561.method_43473());
        this.parent = parent;
        // A null parent gives the protection helper a null UUID.
        this.battleProtection = new ClientNpcDialogBattleProtection(parent == null ? null : parent.getNpcUuid());
    }

    @Override protected void method_25426() {
        super.method_25426();
        battleProtection.open();
    }
    @Override public boolean method_25421() { return false; }
    /**
     * Returning false here keeps Escape from closing the box.
     */
    @Override public boolean method_25422() { return false; }

    /**
     * Retorna [x,y] da origem da caixa em coordenadas de GUI.
     */
    private int[] computeBoxXY() {
        // The box is anchored 124 px above the window bottom and 128 px in from the right. A
        // 427x240 window gives boxX = 427-87-128 = 212 and boxY = 116-66-6 = 44.
        int parentTextBoxY = this.field_22790 - 84 - 40;     // ponto de referência
        int scaledBoxW = (int) (BOX_W * BOX_SCALE);
        int scaledBoxH = (int) (BOX_H * BOX_SCALE);

        int boxX = this.field_22789 - scaledBoxW - 128;
        int boxY = parentTextBoxY - scaledBoxH - 6;
        return new int[]{boxX, boxY};
    }

    // ---------- COORDENADAS EXATAS ----------
    private int baseTextX() {
        int[] pos = computeBoxXY();
        int boxX = pos[0];
        int boxY = pos[1];
        // 27.36 rounds to 27, so Yes starts 27 px right of the box origin.
        return boxX + Math.round(27.36f);
    }

    private int baseTextY() {
        int[] pos = computeBoxXY();
        int boxX = pos[0];
        int boxY = pos[1];
        // 18.72 rounds to 19, so Yes starts 19 px below the box top.
        return boxY + Math.round(18.720001f);
    }

    // espaçamento vertical final aplicado entre Yes e No (em px)
    private int textGap() {
        // Rounds to 15 px between the tops of Yes and No.
        return Math.round(14.688001f);
    }
    // -----------------------------------------------

    private int clickWidth() {
        // The hit width comes from the Yes label only, scaled like the drawn text plus 24 px of
        // slack, and is used for both rows.
        String yes = class_2561.method_43471("kantonpcs.ui.yes").getString();
        int w = this.field_22793.method_1727(yes);
        return Math.round(w * TEXT_SCALE + 24f);
    }

    private int clickHeight() {
        // With a 9 px font line height this is round(12.15 + 8) = 20, more than the 15 px gap, so
        // the Yes and No hit areas overlap by 5 px; the Yes test runs first and wins there.
        return Math.round(this.field_22793.field_2000 * TEXT_SCALE + 8f);
    }

    @Override public void method_25393() {
        super.method_25393();
        battleProtection.tick();
    }

    @Override public void method_25419() {
        // Closing the helper in both close and removal covers leaving the screen by either path.
        battleProtection.close();
        super.method_25419();
    }

    @Override public void method_25432() {
        battleProtection.close();
        super.method_25432();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The parent's dialog box is drawn first as the backdrop. super.render is never called, so
        // no widgets or default background are drawn here.
        parent.renderDialogBox(ctx, delta);

        int[] pos = computeBoxXY();
        int boxX = pos[0];
        int boxY = pos[1];

        // desenha caixa
        ctx.method_51448().method_22903();
        // Translate and scale happen inside a push/pop, so the texture is drawn at 0,0 in full
        // texture size and shrinks around the box origin without affecting later drawing.
        ctx.method_51448().method_46416(boxX, boxY, 0f);
        ctx.method_51448().method_22905(BOX_SCALE, BOX_SCALE, BOX_SCALE);
        ctx.method_25290(BOX, 0, 0, 0f, 0f, BOX_W, BOX_H, BOX_W, BOX_H);
        ctx.method_51448().method_22909();

        int innerTextureX = 44;

        int baseTextX = baseTextX();
        int baseTextY = baseTextY();
        int gap = textGap();

        class_2561 yes = class_2561.method_43471("kantonpcs.ui.yes");
        class_2561 noT = class_2561.method_43471("kantonpcs.ui.no");

        // bloco escalado
        ctx.method_51448().method_22903();
        // Both labels are drawn inside the scaled block, so the 15 px gap is scaled too: No lands
        // about 20 px (15 * 1.35) below Yes on screen.
        ctx.method_51448().method_46416(baseTextX, baseTextY, 0f);
        ctx.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, TEXT_SCALE);
        ctx.method_51439(this.field_22793, yes, 0, 0, 0x3F3F3F, false);
        ctx.method_51439(this.field_22793, noT, 0, gap, 0x3F3F3F, false);
        ctx.method_51448().method_22909();

        // seta
        float textHeightPx = this.field_22793.field_2000 * TEXT_SCALE;
        // Centres the arrow on the scaled text line; with a 9 px font, (12.15 - 13.3) / 2 = -0.575
        // rounds to -1.
        float arrowPxHeight = 13.3f;
        int centerAdjust = Math.round((textHeightPx - arrowPxHeight) / 2f);

        // 44 texture px scaled by 0.36 rounds to 16 px from the box's left edge.
        int arrowX = boxX + Math.round(innerTextureX * BOX_SCALE);
        int baseArrowY = baseTextY + centerAdjust + ARROW_Y_NUDGE;
        // For No the arrow drops by gap plus NO_ARROW_EXTRA_Y, 15 + 5 = 20 px.
        int arrowY = (selected == 0) ? baseArrowY : baseArrowY + gap + NO_ARROW_EXTRA_Y;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(arrowX, arrowY, 0f);
        ctx.method_51448().method_22905(ARROW_SCALE, ARROW_SCALE, ARROW_SCALE);
        ctx.method_25290(ARROW, 0, 0, 0f, 0f, 5, 7, 5, 7);
        ctx.method_51448().method_22909();
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        int baseTextX = baseTextX();
        int baseTextY = baseTextY();
        int gap = textGap();
        int clickW = clickWidth();
        int clickH = clickHeight();

        // Hovering over a label selects it without confirming; outside both areas the selection is
        // left unchanged.
        if (mouseX >= baseTextX && mouseX <= baseTextX + clickW) {
            if (mouseY >= baseTextY && mouseY <= baseTextY + clickH) selected = 0;
            else if (mouseY >= baseTextY + gap && mouseY <= baseTextY + gap + clickH) selected = 1;
        }
        super.method_16014(mouseX, mouseY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_UP) { selected = 0; return true; }
        if (keyCode == GLFW.GLFW_KEY_DOWN) { selected = 1; return true; }
        // XOR with 1 flips between 0 and 1, so Left and Right both toggle.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) { selected ^= 1; return true; }

        // These three keys confirm the current selection; all other keys fall through to the
        // default handling.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            confirm();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled here.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        int baseTextX = baseTextX();
        int baseTextY = baseTextY();
        int gap = textGap();
        int clickW = clickWidth();
        int clickH = clickHeight();

        if (mouseX >= baseTextX && mouseX <= baseTextX + clickW) {
            if (mouseY >= baseTextY && mouseY <= baseTextY + clickH) { selected = 0; confirm(); return true; }
            if (mouseY >= baseTextY + gap && mouseY <= baseTextY + gap + clickH) { selected = 1; confirm(); return true; }
        }
        // Left clicks outside both labels still count as handled and do nothing.
        return true;
    }

    /**
     * Sends true for Yes. This method does not close the screen itself.
     */
    private void confirm() {
        parent.applyAnswer(selected == 0);
    }
}
