/*
 * A client-side text field that draws its own frame and placeholder instead of the super class's
 * background. Clicks, typed characters, keys, text changes, resizing, moves, focus and editable
 * changes all go to the super class first. Each is then followed by ensureCursorVisible, which
 * sets the cursor to where it already is so the super class scrolls to it again. During drawing
 * the widget is narrowed by PAD_X on each side so the super class draws its text inside the frame.
 * Position and width are restored afterwards. Ctrl+A, and optionally gaining focus, select the
 * whole text.
 */
package net.briretra.kantonpcs.screen.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TexturedTextFieldWidget extends class_342 {
    private static final class_2960 TEXT_FIELD_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/text_input_base.png");
    private static final int PAD_X = 4;

    /**
     * Scrolls an unfocused field back to its first character, so it shows the start of long text
     * rather than the spot where editing stopped. The scroll offset is the super class's own, so
     * it is moved as the super class moves it: with the cursor, set to the start.
     */
    private void pinViewportToStartIfUnfocused() {
        if (method_25370()) return;
        this.method_1883(0, false);
    }

    /**
     * Extra vertical shift applied only to the placeholder drawn in method_48579, never to typed
     * text.
     */
    private int placeholderYOffset = 0;

    public void setPlaceholderYOffset(int dy) {
        this.placeholderYOffset = dy;
    }

    /**
     * When true, gaining focus selects all the text if it trims to nothing or to "0", so typing
     * replaces a default zero; " 0 " selects all 3 characters.
     */
    private boolean selectAllOnFocusIfDefaultZero = false;

    public void setSelectAllOnFocusIfDefaultZero(boolean enabled) {
        this.selectAllOnFocusIfDefaultZero = enabled;
    }

    public TexturedTextFieldWidget(class_327 textRenderer, int x, int y, int width, int height, class_2561 placeholder) {
        super(textRenderer, x, y, width, height, placeholder);

        this.method_1880(250);
        this.method_1888(true); // allow editing
        this.method_1858(false); // no vanilla background
    }

    private void ensureCursorVisible() {
        // Passing true as shiftKeyPressed keeps the selection anchor while the cursor is set to
        // its own position, so only the scroll is refreshed.
        this.method_1883(this.method_1881(), true);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean r = super.method_25402(mouseX, mouseY, button);
        if (r) ensureCursorVisible();
        return r;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Ctrl+A can also arrive as a character event; returning true here keeps the super class
        // from inserting an 'a' over the text.
        if (method_25370() && (class_437.method_25441())) {
            if (chr == 'a' || chr == 'A') {
                this.method_1875(0);
                this.method_1884(this.method_1882().length());
                ensureCursorVisible();
                return true;
            }
        }
        boolean r = super.method_25400(chr, modifiers);
        if (r) ensureCursorVisible();
        return r;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Ctrl+A selects all
        if (method_25370() && (class_437.method_25441()) && keyCode == 65) {
            this.method_1875(0);
            this.method_1884(this.method_1882().length());
            ensureCursorVisible();
            return true;
        }
        boolean r = super.method_25404(keyCode, scanCode, modifiers);
        if (r) ensureCursorVisible();
        return r;
    }

    @Override
    public void method_1852(String text) {
        super.method_1852(text);
        ensureCursorVisible();
    }

    @Override
    public void method_1867(String text) {
        super.method_1867(text);
        ensureCursorVisible();
    }

    /**
     * Only delegates, but every cursor move in this class, including ensureCursorVisible and
     * pinViewportToStartIfUnfocused, goes through it.
     */
    @Override
    public void method_1883(int cursor, boolean shiftKeyPressed) {
        super.method_1883(cursor, shiftKeyPressed);
    }

    @Override
    public void method_25358(int width) {
        super.method_25358(width);
        ensureCursorVisible();
    }

    @Override
    public void method_46421(int x) {
        super.method_46421(x);
        ensureCursorVisible();
    }

    @Override
    public void method_46419(int y) {
        super.method_46419(y);
        ensureCursorVisible();
    }

    @Override
    public void method_1888(boolean editable) {
        super.method_1888(editable);
        ensureCursorVisible();
    }

    @Override
    public void method_25365(boolean focused) {
        // Read before super changes focus, so select-all fires only on the change from unfocused
        // to focused, not when focus is set again on an already focused field.
        boolean wasFocused = method_25370();
        super.method_25365(focused);

        if (focused && !wasFocused && selectAllOnFocusIfDefaultZero) {
            String t = this.method_1882() == null ? "" : this.method_1882().trim();
            if (t.isEmpty() || "0".equals(t)) {
                this.method_1875(0);
                this.method_1884(this.method_1882().length());
            }
        }

        ensureCursorVisible();
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 client = class_310.method_1551();

        int x0 = this.method_46426();
        // The frame starts 3 pixels above the widget and is always 14 pixels tall, whatever h is;
        // the side borders are 12 tall, starting one pixel lower.
        int y0 = this.method_46427() - 3;
        int w = this.field_22758;
        int h = this.field_22759;

        // Left border
        context.method_25290(TEXT_FIELD_TEXTURE,
                x0, y0 + 1,
                0.0f, 0.0f,
                1, 12,
                3, 14);

        // Center fill
        context.method_25290(TEXT_FIELD_TEXTURE,
                x0 + 1, y0,
                (float) (w - 2), 0.0f,
                w - 2, 14,
                (w - 2) * 3, 14);

        // Right border
        context.method_25290(TEXT_FIELD_TEXTURE,
                x0 + w - 1, y0 + 1,
                2.0f, 0.0f,
                1, 12,
                3, 14);

        // Text padding
        int originalX = this.method_46426();
        int originalW = this.field_22758;

        // The overridden setters each rerun ensureCursorVisible, so the scroll is recomputed for
        // the narrower area; for x = 10 and w = 100 the text is drawn from 14 with width 92.
        this.method_46421(originalX + PAD_X);
        this.method_25358(originalW - PAD_X * 2);

        // Runs after the narrowing because that narrowing has just scrolled back to the cursor,
        // which would otherwise win for unfocused fields.
        pinViewportToStartIfUnfocused();
        super.method_48579(context, mouseX, mouseY, delta);

        // Restoring also reruns ensureCursorVisible, so between frames the scroll matches the full
        // width again.
        this.method_46421(originalX);
        this.method_25358(originalW);

        // Manual placeholder rendering
        if (!method_25370() && this.method_1882().isEmpty() && this.method_25369() != null) {
            context.method_27535(
                    client.field_1772,
                    this.method_25369(),
                    x0 + PAD_X,
                    y0 + (h - 8) / 2 + placeholderYOffset,
                    0xAAAAAA
            );
        }
    }

}
