// Stand-in for Minecraft's TextFieldWidget (net.minecraft.client.gui.widget.TextFieldWidget), intermediary class_342.
// Text, cursor and selection, max length, predicate and changed listener; typing through
// charTyped and keyPressed (backspace, delete, arrows, home, end, ctrl+A) while focused.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private boolean editable = true;
    private int selectionStart;
    private int selectionEnd;
    private int viewStart;
    @Nullable
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = Objects::nonNull;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    public void method_1852(String text) {
        if (!this.textPredicate.test(text)) {
            return;
        }
        this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.method_1875(this.text.length());
        this.method_1884(this.selectionStart);
        this.onChanged(this.text);
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1867(String text) {
        int start = Math.min(this.selectionStart, this.selectionEnd);
        int end = Math.max(this.selectionStart, this.selectionEnd);
        int room = this.maxLength - this.text.length() + (end - start);
        String insert = stripInvalidChars(text);
        if (insert.length() > room) {
            insert = insert.substring(0, Math.max(0, room));
        }
        String newText = new StringBuilder(this.text).replace(start, end, insert).toString();
        if (!this.textPredicate.test(newText)) {
            return;
        }
        this.text = newText;
        this.method_1875(start + insert.length());
        this.method_1884(this.selectionStart);
        this.onChanged(this.text);
    }

    private void erase(int offset) {
        if (this.selectionStart != this.selectionEnd) {
            this.method_1867("");
            return;
        }
        int a = this.selectionStart;
        int b = Math.max(0, Math.min(this.text.length(), this.selectionStart + offset));
        int start = Math.min(a, b);
        int end = Math.max(a, b);
        if (start == end) {
            return;
        }
        String newText = new StringBuilder(this.text).delete(start, end).toString();
        if (!this.textPredicate.test(newText)) {
            return;
        }
        this.text = newText;
        this.method_1883(start, false);
        this.onChanged(this.text);
    }

    private void onChanged(String newText) {
        if (this.changedListener != null) {
            this.changedListener.accept(newText);
        }
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            this.text = this.text.substring(0, maxLength);
            this.onChanged(this.text);
        }
    }

    public int method_1881() {
        return this.selectionStart;
    }

    public void method_1883(int cursor, boolean shiftKeyPressed) {
        this.method_1875(cursor);
        if (!shiftKeyPressed) {
            this.method_1884(this.selectionStart);
        }
    }

    public void method_1875(int cursor) {
        this.selectionStart = Math.max(0, Math.min(this.text.length(), cursor));
        this.updateView();
    }

    public void method_1884(int index) {
        this.selectionEnd = Math.max(0, Math.min(this.text.length(), index));
        this.updateView();
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    /**
     * Has no visibility check, unlike Minecraft, whose active check also requires the field to be
     * visible.
     */
    private boolean isActive() {
        return this.method_25370() && this.editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!this.isActive()) {
            return false;
        }
        if (chr >= ' ' && chr != 127 && chr != '\u00a7') {
            this.method_1867(Character.toString(chr));
            return true;
        }
        return false;
    }

    /**
     * Handles only select-all, erase, arrows, home and end, one character at a time, where
     * Minecraft also copies, cuts and pastes with ctrl and C, X or V, and moves or erases by word
     * with ctrl.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.isActive()) {
            return false;
        }
        boolean shift = (modifiers & 1) != 0 || class_437.method_25442();
        boolean control = (modifiers & 2) != 0 || class_437.method_25441();
        if (control && keyCode == 65) { // A
            this.method_1875(this.text.length());
            this.method_1884(0);
            return true;
        }
        switch (keyCode) {
            case 259: // backspace
                this.erase(-1);
                return true;
            case 261: // delete
                this.erase(1);
                return true;
            case 262: // right
                this.method_1883(this.selectionStart + 1, shift);
                return true;
            case 263: // left
                this.method_1883(this.selectionStart - 1, shift);
                return true;
            case 268: // home
                this.method_1883(0, shift);
                return true;
            case 269: // end
                this.method_1883(this.text.length(), shift);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // Puts the cursor at the clicked character of the visible text.
        int dx = (int) mouseX - this.method_46426() - (this.drawsBackground ? 4 : 0);
        String visible = this.visibleText();
        int index = this.textRenderer.trimToWidth(visible, Math.max(0, dx)).length();
        this.method_1883(this.viewStart + index, class_437.method_25442());
    }

    private int innerWidth() {
        return this.drawsBackground ? this.method_25368() - 8 : this.method_25368();
    }

    private String visibleText() {
        int start = Math.min(this.viewStart, this.text.length());
        return this.textRenderer.trimToWidth(this.text.substring(start), Math.max(0, this.innerWidth()));
    }

    private void updateView() {
        if (this.textRenderer == null) {
            return;
        }
        int width = Math.max(0, this.innerWidth());
        this.viewStart = Math.min(this.viewStart, this.text.length());
        if (this.selectionStart < this.viewStart) {
            this.viewStart = this.selectionStart;
        }
        while (this.viewStart < this.selectionStart
                && this.textRenderer.method_1727(this.text.substring(this.viewStart, this.selectionStart)) > width) {
            this.viewStart++;
        }
    }

    /**
     * Draws no cursor, selection highlight, placeholder or suggestion, unlike Minecraft.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = this.method_46426();
        int y = this.method_46427();
        if (this.drawsBackground) {
            context.method_25294(x - 1, y - 1, x + this.method_25368() + 1, y + this.method_25364() + 1, 0xFFA0A0A0);
            context.method_25294(x, y, x + this.method_25368(), y + this.method_25364(), 0xFF000000);
        }
        int textX = this.drawsBackground ? x + 4 : x;
        int textY = this.drawsBackground ? y + (this.method_25364() - 8) / 2 : y;
        String visible = this.visibleText();
        if (!visible.isEmpty()) {
            context.method_51439(this.textRenderer, class_2561.method_43470(visible), textX, textY,
                    this.editable ? 0xE0E0E0 : 0x707070, true);
        }
    }

    /**
     * Narrates the widget's message, where Minecraft narrates the field's current text.
     */
    @Override
    protected void method_47399(class_6382 builder) {
        builder.method_37034(class_6381.field_33788, this.method_25369());
    }

    private static String stripInvalidChars(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
