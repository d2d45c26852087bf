package net.briretra.kantonpcs.screen.custom.movetutornpc;

import net.briretra.kantonpcs.util.ClientNpcDialogBattleProtection;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class MoveTutorYesNoScreen extends class_437 {

    private static final class_2960 BOX   = class_2960.method_60655("kantonpcs", "textures/gui/yesno_box.png");
    private static final class_2960 ARROW = class_2960.method_60655("kantonpcs", "textures/gui/arrow_grey.png");

    // Base box size in pixels (from the PNG)
    private static final int   BOX_W = 244, BOX_H = 184;

    // Tunables
    private static final float BOX_SCALE            = 0.36f;   // how small we draw the box
    private static final float TEXT_SCALE           = 1.35f;   // "Yes"/"No" size
    private static final float LINE_GAP_MULTIPLIER  = 1.7f;    // line gap factor
    private static final float ARROW_SCALE          = 1.9f;    // bigger arrow
    private static final int   TEXT_OFFSET_X        = 14;      // text X offset
    private static final int   ARROW_OFFSET_X       = 0;       // extra X offset for arrow
    private static final int   ARROW_Y_NUDGE        = 0;       // extra Y nudge for arrow
    private static final int   NO_ARROW_EXTRA_Y     = 5;       // move ONLY the arrow more down for the "No" row (pixels)

    private final MoveTutorNpcDialogScreen parent;
    private final ClientNpcDialogBattleProtection battleProtection;
    private int selected = 0; // 0 = Yes, 1 = No

    public MoveTutorYesNoScreen(MoveTutorNpcDialogScreen parent) {
        super(class_2561.method_43473());
        this.parent = parent;
        this.battleProtection = new ClientNpcDialogBattleProtection(parent == null ? null : parent.getNpcUuid());
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        battleProtection.open();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    // Returns absolute [x, y] of the scaled box, placed above the parent dialog box
    private int[] computeBoxXY() {
        final int SCALED_W = (int) (BOX_W * BOX_SCALE); // 244 * 0.36 ≈ 87
        final int SCALED_H = (int) (BOX_H * BOX_SCALE); // 184 * 0.36 ≈ 66

        // The parent dialog top is 124 px above the bottom edge. At 854x480: parentTop = 356, x =
        // 854 - 87 - 128 = 639, y = 356 - 66 - 6 = 284.
        final int parentTop = this.field_22790 - 84 - 40;

        // Keep a little gap above the parent
        final int x = this.field_22789 - SCALED_W - 128;
        final int y = parentTop - SCALED_H - 6;

        return new int[]{ x, y };
    }

    // Helpers to place the baseline texts (we will draw each line independently for full control)
    private int baseTextX() {
        int[] xy = computeBoxXY();
        int x = xy[0], y = xy[1];
        // 76 * 0.36 = 27.36, so the text starts 27 px into the box.
        return x + Math.round(76 * BOX_SCALE);
    }
    private int baseTextY() {
        int[] xy = computeBoxXY();
        int x = xy[0], y = xy[1];
        // 52 * 0.36 = 18.72, which rounds to 19.
        return y + Math.round(52 * BOX_SCALE);
    }
    private int textGap() {
        // 24 * 0.36 * 1.7 = 14.688, a 15 px gap in screen pixels.
        return Math.round(24 * BOX_SCALE * LINE_GAP_MULTIPLIER);
    }

    /**
     * Both hit areas use the width of the Yes text, scaled by 1.35 plus 24 px of padding.
     */
    private int clickWidth() {
        String yes = class_2561.method_43471("kantonpcs.ui.yes").getString();
        int w = Math.round(this.field_22793.method_1727(yes) * TEXT_SCALE + 24);
        return w;
    }
    private int clickHeight() {
        // With a line height of 6 px or more this exceeds the 15 px gap, so the two areas overlap.
        // The Yes test runs first and wins in the overlap.
        return Math.round(this.field_22793.field_2000 * TEXT_SCALE + 8);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        battleProtection.tick();
    }

    @Override
    public void method_25432() {
        // Close runs from both hooks so that either exit path releases the protection.
        battleProtection.close();
        super.method_25432();
    }

    @Override
    public void method_25419() {
        battleProtection.close();
        super.method_25419();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Draw the parent dialog first
        parent.renderDialogBox(ctx, delta);

        // Then overlay the YES/NO box
        int[] xy = computeBoxXY();
        int x = xy[0], y = xy[1];

        // Scaled box
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        // The scale is pushed and popped so it applies only to the box, not to the text or arrow.
        ctx.method_51448().method_22905(BOX_SCALE, BOX_SCALE, BOX_SCALE);
        ctx.method_25290(BOX, 0, 0, 0, 0, BOX_W, BOX_H, BOX_W, BOX_H);
        ctx.method_51448().method_22909();

        // Inner positions
        final int innerArrowX = 44; // keep arrow inside the box (scaled ~16px)
        final int baseXPx = baseTextX();
        final int baseYPx = baseTextY();

        // Draw texts as two separate lines with a fixed gap
        int gap = textGap();
        class_2561 yes = class_2561.method_43471("kantonpcs.ui.yes");
        class_2561 no  = class_2561.method_43471("kantonpcs.ui.no");

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(baseXPx, baseYPx, 0);
        ctx.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, TEXT_SCALE);
        ctx.method_51439(this.field_22793, yes, 0, 0, 0x3F3F3F, false);
        // Drawn inside the 1.35 scale, so the gap is scaled too. The No line lands about 15 * 1.35
        // ≈ 20 px below Yes, while the arrow and hit areas use the unscaled 15. NO_ARROW_EXTRA_Y's
        // 5 px covers that difference for the arrow.
        ctx.method_51439(this.field_22793, no,  0, gap, 0x3F3F3F, false);
        ctx.method_51448().method_22909();

        // Selection arrow — bigger, inside box, aligned with selected line
        float fontH = this.field_22793.field_2000 * TEXT_SCALE;
        float arrowH = 7.0f * ARROW_SCALE;
        // Centres the arrow on its line: arrow height is 7 * 1.9 = 13.3, against the line height
        // times 1.35.
        int midAdjust = Math.round((fontH - arrowH) / 2f);

        // Base (unscaled) positions again
        int arrowX = x + Math.round(innerArrowX * BOX_SCALE) + ARROW_OFFSET_X;
        int yesLineY = baseYPx + midAdjust + ARROW_Y_NUDGE;

        // For the "No" line we allow an extra nudge to push the arrow further down
        int noLineY  = baseYPx + gap + midAdjust + ARROW_Y_NUDGE + NO_ARROW_EXTRA_Y;

        int arrowY = selected == 0 ? yesLineY : noLineY;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(arrowX, arrowY, 0);
        ctx.method_51448().method_22905(ARROW_SCALE, ARROW_SCALE, ARROW_SCALE);
        ctx.method_25290(ARROW, 0, 0, 0, 0, 5, 7, 5, 7); // cropped source: 5x7
        ctx.method_51448().method_22909();
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        int bx = baseTextX();
        int by = baseTextY();
        int gap = textGap();
        int cw = clickWidth(), ch = clickHeight();

        // Highlight based on which line the mouse is on (each line has its own clickable area)
        if (mouseX >= bx && mouseX <= bx + cw) {
            if (mouseY >= by && mouseY <= by + ch) {
                selected = 0; // Yes
            } else if (mouseY >= by + gap && mouseY <= by + gap + ch) {
                selected = 1; // No
            }
        }
        super.method_16014(mouseX, mouseY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_UP) { selected = 0; return true; }
        if (keyCode == GLFW.GLFW_KEY_DOWN) { selected = 1; return true; }
        // XOR flips the selection between 0 and 1.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) { selected ^= 1; return true; }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) { confirm(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Non-left buttons get the default handling. Every left click is consumed, even one that
        // misses both lines.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        int bx = baseTextX();
        int by = baseTextY();
        int gap = textGap();
        int cw = clickWidth(), ch = clickHeight();

        if (mouseX >= bx && mouseX <= bx + cw) {
            if (mouseY >= by && mouseY <= by + ch) { selected = 0; confirm(); return true; }
            if (mouseY >= by + gap && mouseY <= by + gap + ch) { selected = 1; confirm(); return true; }
        }
        return true; // swallow stray clicks
    }

    private void confirm() {
        parent.applyAnswer(selected == 0);
    }
}
