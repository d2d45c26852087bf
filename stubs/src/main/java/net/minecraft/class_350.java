// Stand-in for Minecraft's EntryListWidget (net.minecraft.client.gui.widget.EntryListWidget), intermediary class_350.
// Rows of itemHeight pixels from 4 below the top, scrolled by scrollAmount; a click goes to the
// row under the point.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_350<E extends class_350.class_351<E>> extends class_339 implements class_4069 {
    protected final int field_22741;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    @Nullable
    private E focused;
    private boolean dragging;

    public class_350(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.field_22741 = itemHeight;
    }

    @Override
    public final List<E> method_25396() {
        return this.children;
    }

    protected int method_25321(E entry) {
        this.children.add(entry);
        entry.parentList = this;
        return this.children.size() - 1;
    }

    protected void method_25314(Collection<E> newEntries) {
        List<E> copy = new ArrayList<>(newEntries);
        this.children.clear();
        this.focused = null;
        for (E entry : copy) {
            this.method_25321(entry);
        }
        this.method_25307(this.scrollAmount);
    }

    public int method_25322() {
        return 220;
    }

    public int method_25342() {
        return this.method_46426() + this.method_25368() / 2 - this.method_25322() / 2 + 2;
    }

    protected int method_25329() {
        return this.method_46426() + this.method_25368() / 2 + 124;
    }

    /**
     * Adds no header height, unlike Minecraft, whose rows can start below a header.
     */
    private int rowTop(int index) {
        return this.method_46427() + 4 - (int) this.scrollAmount + index * this.field_22741;
    }

    protected int method_25317() {
        return this.children.size() * this.field_22741 + 4;
    }

    public int method_25331() {
        return Math.max(0, this.method_25317() - (this.method_25364() - 4));
    }

    public double method_25341() {
        return this.scrollAmount;
    }

    public void method_25307(double amount) {
        this.scrollAmount = Math.max(0, Math.min(amount, this.method_25331()));
    }

    @Nullable
    protected E entryAtPosition(double x, double y) {
        int left = this.method_25342();
        if (x < left || x > left + this.method_25322() || y < this.method_46427() || y > this.method_55443()) {
            return null;
        }
        int offset = (int) Math.floor(y - this.method_46427() - 4 + this.scrollAmount);
        if (offset < 0) {
            return null;
        }
        int index = offset / this.field_22741;
        return index < this.children.size() ? this.children.get(index) : null;
    }

    /**
     * Draws only the entries inside a scissor, where Minecraft also draws the list background, a
     * header and a scrollbar when the list can scroll.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_44379(this.method_46426(), this.method_46427(),
                this.method_46426() + this.method_25368(), this.method_55443());
        this.method_25311(context, mouseX, mouseY, delta);
        context.method_44380();
    }

    protected void method_25311(class_332 context, int mouseX, int mouseY, float delta) {
        int left = this.method_25342();
        int width = this.method_25322();
        E hovered = this.method_25405(mouseX, mouseY) ? this.entryAtPosition(mouseX, mouseY) : null;
        for (int i = 0; i < this.children.size(); i++) {
            int top = this.rowTop(i);
            int bottom = top + this.field_22741;
            if (bottom >= this.method_46427() && top <= this.method_55443()) {
                E entry = this.children.get(i);
                entry.method_25343(context, i, top, left, width, this.field_22741 - 4, mouseX, mouseY,
                        entry == hovered, delta);
            }
        }
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= this.method_46426() && mouseX < this.method_46426() + this.method_25368()
                && mouseY >= this.method_46427() && mouseY < this.method_55443();
    }

    /**
     * Has no scrollbar dragging or header click, unlike Minecraft, so only an entry that accepts
     * the click takes focus.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!this.method_25405(mouseX, mouseY)) {
            return false;
        }
        E entry = this.entryAtPosition(mouseX, mouseY);
        if (entry != null && entry.method_25402(mouseX, mouseY, button)) {
            this.method_25395(entry);
            this.method_25398(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        this.method_25307(this.scrollAmount - verticalAmount * this.field_22741 / 2.0);
        return true;
    }

    @Nullable
    protected E method_25336() {
        return this.focused;
    }

    @Nullable
    @Override
    public class_364 method_25399() {
        return this.focused;
    }

    /**
     * Keeps no selected entry, unlike Minecraft, which also selects the focused entry and may
     * scroll it into view.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void method_25395(@Nullable class_364 focused) {
        E entry = (E) focused;
        if (this.focused == entry) {
            return;
        }
        if (this.focused != null) {
            this.focused.method_25365(false);
        }
        if (entry != null) {
            entry.method_25365(true);
        }
        this.focused = entry;
    }

    @Override
    public boolean method_25397() {
        return this.dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void method_25365(boolean focused) {
        super.method_25365(focused);
        if (!focused) {
            this.method_25395(null);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }

    // Stand-in for EntryListWidget.Entry, intermediary class_350.class_351.
    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        @Nullable
        class_350<E> parentList;

        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth,
                                          int entryHeight, int mouseX, int mouseY, boolean hovered,
                                          float tickDelta);

        @Override
        public boolean method_25405(double mouseX, double mouseY) {
            return this.parentList != null && this.parentList.entryAtPosition(mouseX, mouseY) == this;
        }

        @Override
        public void method_25365(boolean focused) {
        }

        @Override
        public boolean method_25370() {
            return this.parentList != null && this.parentList.method_25399() == this;
        }
    }
}
