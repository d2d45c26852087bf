/*
 * Client-side yes/no prompt layered over a trader NPC dialog. It draws a centered base art, then
 * the parent dialog's box, then a small scaled choice box with YES and NO labels and an arrow
 * marking the current row. The choice is held in selected (0 for YES, 1 for NO) and is changed by
 * hover, arrow keys or a click. Enter, keypad Enter, Space or a left click on a row passes the
 * boolean answer to the parent. All geometry is recomputed from the current screen size on each
 * render and mouse event, and a battle-protection helper keyed to the parent's NPC is opened on
 * init, ticked each tick and closed on close or removal.
 */
package net.briretra.kantonpcs.screen.custom.tradernpc;

import net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class TraderYesNoScreen extends class_437 {
    // Background principal da telinha
    private static final class_2960 BG = class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    // Larguras/alturas da textura base para centralização
    private static final int BASE_W = 360, BASE_H = 225;

    // assets
    private static final class_2960 BOX   = class_2960.method_60655("kantonpcs", "textures/gui/yesno_box.png");
    private static final class_2960 ARROW = class_2960.method_60655("kantonpcs", "textures/gui/arrow_grey.png");

    // tamanho real do PNG da caixa
    private static final int BOX_W = 244;
    private static final int BOX_H = 184;

    // ===== AJUSTES =====
    private static final float BOX_SCALE   = 0.360f;   // ~87 px largura rendered
    /**
     * Scales both the drawn labels and the click box height, so changing it also moves the hit
     * areas.
     */
    private static final float TEXT_SCALE  = 1.35f;
    private static final float LINE_GAP_MULTIPLIER = 1.70f;
    /**
     * The arrow texture is 5x7, so at this scale it covers about 9.5x13.3 pixels, and that height
     * feeds the vertical centering in render.
     */
    private static final float ARROW_SCALE = 1.90f;

    // Sentido: + para direita (texto/seta). Valor positivo "empurra" para a DIREITA.
    private static final int TEXT_OFFSET_X  = 14;
    private static final int ARROW_OFFSET_X = 0;

    // Ajuste vertical da SETA (centrada por padrão)
    private static final int ARROW_Y_NUDGE = 0;

    // Ajuste específico da SETA quando a opção NO está selecionada
    private static final int NO_ARROW_EXTRA_Y = +5;

    private final TraderNpcDialogScreen parent;
    private final ClientNpcDialogBattleProtection battleProtection;
    /**
     * Every input path writes only 0 or 1, and confirm treats 0 as YES.
     */
    private int selected = 0; // 0=YES, 1=NO

    public TraderYesNoScreen(TraderNpcDialogScreen parent) {
        super(class_2561.method_43473());
        this.parent = parent;
        // The protection is keyed to the parent's NPC UUID, or to null when no parent is given.
        this.battleProtection = new ClientNpcDialogBattleProtection(parent == null ? null : parent.getNpcUuid());
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Protection opens only after the base init, and both the close and removed hooks release
        // it.
        battleProtection.open();
    }

    @Override public boolean method_25421() { return false; } // não pausa o jogo
    /**
     * Returning false stops Escape from closing this screen through the base key handling.
     */
    @Override public boolean method_25422() { return false; }

    // calcula a posição da caixa (alinhada à direita, logo acima da transcript)
    private int[] computeBoxXY() {
        // The casts truncate: (int)(244*0.36)=87 and (int)(184*0.36)=66 are the on-screen box size
        // used for anchoring.
        int scaledW = (int) (BOX_W * BOX_SCALE);
        int scaledH = (int) (BOX_H * BOX_SCALE);

        int pad = 6;

        // ancorar no topo da transcript
        int parentTop = this.field_22790 - 84 - 40;

        // On an example 480x270 screen, parentTop=270-124=146, x=480-87-128=265 and y=146-66-6=74,
        // so the box bottom sits 6 px above parentTop.
        int x = this.field_22789 - scaledW - 128;
        int y = parentTop - scaledH - pad;
        return new int[]{x, y};
    }

    // posições base (texto)
    private int baseTextX() {
        int[] pos = computeBoxXY();
        int x = pos[0], y = pos[1];
        // Text starts 76 texture pixels into the box, which is round(76*0.36)=27 screen pixels.
        return x + Math.round(76 * BOX_SCALE);
    }
    private int baseTextY() {
        int[] pos = computeBoxXY();
        int x = pos[0], y = pos[1];
        // round(52*0.36)=19 pixels below the box top.
        return y + Math.round(52 * BOX_SCALE);
    }
    /**
     * Row spacing in screen pixels: round(24*0.36*1.70)=round(14.688)=15.
     */
    private int textGap() { return Math.round(24 * BOX_SCALE * LINE_GAP_MULTIPLIER); }

    // clique/hover do texto
    private int clickWidth() {
        String yesStr = class_2561.method_43471("kantonpcs.ui.yes").getString();
        // Both rows use the YES label's width, scaled by TEXT_SCALE plus 24 px of slack.
        return Math.round(this.field_22793.method_1727(yesStr) * TEXT_SCALE + 24);
    }
    private int clickHeight() {
        // With a font height of 9 this is round(9*1.35+8)=20, taller than the 15 px row gap, so
        // the two hit bands overlap.
        return Math.round(this.field_22793.field_2000 * TEXT_SCALE + 8);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.battleProtection.tick();
    }

    @Override
    public void method_25419() {
        // Both this path and the removed hook below release the protection before the base
        // handling runs.
        this.battleProtection.close();
        super.method_25419();
    }

    @Override
    public void method_25432() {
        this.battleProtection.close();
        super.method_25432();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // caixa + texto
        int[] pos = computeBoxXY();
        int x = pos[0], y = pos[1];
        int baseTextX = baseTextX();
        int baseTextY = baseTextY();

        // cálculo da seta
        int innerArrowX = 44;
        float textHeightPx = this.field_22793.field_2000 * TEXT_SCALE;
        float arrowHeightPx = 7 * ARROW_SCALE;
        // Centers the arrow on a text line: with font height 9 the text is 12.15 px and the arrow
        // 13.3 px, and round(-0.575) gives -1.
        int centerDelta = Math.round((textHeightPx - arrowHeightPx) / 2f);

        int arrowYYes = baseTextY + centerDelta + ARROW_Y_NUDGE;
        // The NO arrow adds the row gap plus NO_ARROW_EXTRA_Y, so it sits 5 px lower than the gap
        // alone.
        int arrowYNo  = baseTextY + textGap() + centerDelta + ARROW_Y_NUDGE + NO_ARROW_EXTRA_Y;

        // The arrow sits round(44*0.36)=16 px in from the box's left edge.
        int arrowX = x + Math.round(innerArrowX * BOX_SCALE);
        int arrowY = (selected == 0) ? arrowYYes : arrowYNo;

        // Draw order sets layering: base art first, then the parent's dialog, then the box, labels
        // and arrow on top.
        method_25420(context, mouseX, mouseY, delta); // fundo

        // === CAIXA YES/NO ===
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0f);
        context.method_51448().method_22905(BOX_SCALE, BOX_SCALE, BOX_SCALE);
        context.method_51448().method_22909();

        context.method_51448().method_22903();
        context.method_51448().method_46416(baseTextX, baseTextY, 0f);
        context.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, TEXT_SCALE);
        context.method_51448().method_22909();

        context.method_51448().method_22903();
        context.method_51448().method_46416(arrowX, arrowY, 0f);
        context.method_51448().method_22905(ARROW_SCALE, ARROW_SCALE, ARROW_SCALE);
        context.method_51448().method_22909();

        this.parent.renderDialogBox(context, delta); // overlay/transcript do pai

        computeBoxXY();

        // bg da caixa
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0f);
        context.method_51448().method_22905(BOX_SCALE, BOX_SCALE, BOX_SCALE);
        // The full 244x184 texture is drawn at the local origin, and the active scale shrinks it
        // to the 87x66 footprint.
        context.method_25290(BOX, 0, 0, 0, 0, BOX_W, BOX_H, BOX_W, BOX_H);
        context.method_51448().method_22909();

        // textos
        int gap = textGap();
        class_2561 yes = class_2561.method_43471("kantonpcs.ui.yes");
        class_2561 no  = class_2561.method_43471("kantonpcs.ui.no");

        // texto
        context.method_51448().method_22903();
        context.method_51448().method_46416(baseTextX, baseTextY, 0f);
        context.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, TEXT_SCALE);
        // Dark grey labels without shadow; NO is drawn gap units below YES inside the same
        // transform.
        context.method_51439(this.field_22793, yes, 0, 0, 0x3F3F3F, false);
        context.method_51439(this.field_22793, no,  0, gap, 0x3F3F3F, false);
        context.method_51448().method_22909();

        // seta
        context.method_51448().method_22903();
        context.method_51448().method_46416(arrowX, arrowY, 0f);
        context.method_51448().method_22905(ARROW_SCALE, ARROW_SCALE, ARROW_SCALE);
        // The whole 5x7 arrow texture is drawn, and the ARROW_SCALE transform enlarges it.
        context.method_25290(ARROW, 0, 0, 0, 0, 5, 7, 5, 7);
        context.method_51448().method_22909();
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        int baseTextX = baseTextX();
        int baseTextY = baseTextY();
        int gap = textGap();
        int clickW = clickWidth();
        int clickH = clickHeight();

        // YES is tested first, so the overlap where both bands meet selects YES. A pointer outside
        // both bands leaves the selection unchanged.
        if (mouseX >= baseTextX && mouseX <= baseTextX + clickW) {
            if (mouseY >= baseTextY && mouseY <= baseTextY + clickH) {
                selected = 0;
            } else if (mouseY >= baseTextY + gap && mouseY <= baseTextY + gap + clickH) {
                selected = 1;
            }
        }
        super.method_16014(mouseX, mouseY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_UP) { selected = 0; return true; }
        if (keyCode == GLFW.GLFW_KEY_DOWN) { selected = 1; return true; }
        // XOR flips the row: 0^1=1 and 1^1=0.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) { selected ^= 1; return true; }
        // Returning true keeps the base screen from also handling the key.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) { confirm(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button (0) picks a row; other buttons fall through to the base handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        int baseTextX = baseTextX();
        int baseTextY = baseTextY();
        int gap = textGap();
        int clickW = clickWidth();
        int clickH = clickHeight();

        if (mouseX >= baseTextX && mouseX <= baseTextX + clickW) {
            if (mouseY >= baseTextY && mouseY <= baseTextY + clickH) {
                // One click both selects the row and confirms it, without a prior hover.
                selected = 0; confirm(); return true;
            } else if (mouseY >= baseTextY + gap && mouseY <= baseTextY + gap + clickH) {
                selected = 1; confirm(); return true;
            }
        }
        // Clicks outside both rows still return true, so nothing behind the prompt receives them.
        return true; // consome clique na tela
    }

    private void confirm() {
        // Sends true for YES and false for NO; this screen does not close itself here.
        this.parent.applyAnswer(selected == 0);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The default background is drawn first, beneath the art.
        super.method_25420(ctx, mouseX, mouseY, delta);

        // Centraliza a arte base (360x225) e desenha por cima
        int cx = (this.field_22789 - BASE_W) / 2;
        // Integer division centers the art: on a 480x270 screen cx=60 and cy=22. Narrower screens
        // give negative origins, so the art extends past both edges.
        int cy = (this.field_22790 - BASE_H) / 2;

        ctx.method_25290(BG, cx, cy, 0, 0, BASE_W, BASE_H, BASE_W, BASE_H);
    }
}
