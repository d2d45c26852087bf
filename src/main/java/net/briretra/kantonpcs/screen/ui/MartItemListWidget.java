/*
 * Scrolling list of MartItemEditEntry rows, each ITEM_HEIGHT (22) pixels tall, that does its own
 * row layout, culling and click routing. Drawing and clicking both place row i at top + 4 - scroll
 * + i * 22, so the two formulas must change together. method_25331 and method_25317 derive the
 * scroll limit from the same 22-pixel rows and the same 4-pixel inset. A click clears all focus,
 * finds the row under the pointer and focuses it. Drag and release are then forwarded to that
 * focused child.
 */
package net.briretra.kantonpcs.screen.ui;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4265;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class MartItemListWidget extends class_4265<MartItemEditEntry> {
    /**
     * Used by the super constructor, by the layout in method_25311 and method_25402, and by
     * method_25317, so changing it resizes rows everywhere at once.
     */
    private static final int ITEM_HEIGHT = 22;

    public MartItemListWidget(class_310 client, int width, int height, int top, int bottom) {
        // The super constructor's last argument is the row height (the bottom is top + height),
        // so the super class scrolls and hit-tests rows at ITEM_HEIGHT too.
        super(client, width, height, top, ITEM_HEIGHT);
    }

    /**
     * Positions each row from the current scroll offset and hands its coordinates and hover state
     * to the entry, so entries never compute their own y.
     */
    @Override
    protected void method_25311(class_332 context, int mouseX, int mouseY, float delta) {
        int top = this.method_46427();
        int bottom = this.method_55443();
        int left = this.method_25342();
        int width = this.method_25322();
        double scrollAmount = this.method_25341();

        // Example: with top 40 and scroll 30, entryTop is 14, so row 2 spans y 58 to 80; the
        // scroll amount is truncated to whole pixels.
        int entryTop = top + 4 - (int) scrollAmount;
        for (int i = 0; i < this.method_25396().size(); i++) {
            MartItemEditEntry entry = this.method_25396().get(i);
            int entryY = entryTop + i * ITEM_HEIGHT;
            int entryBottom = entryY + ITEM_HEIGHT;
            // Skips rows wholly outside the visible band, but keeps a row that ends as much as one
            // ITEM_HEIGHT above the top.
            if (entryBottom < top - ITEM_HEIGHT || entryY > bottom) continue;
            // hovered detection: mouse must be over the list and vertically inside the row
            boolean hovered = this.method_25405(mouseX, mouseY) && mouseY >= entryY && mouseY < entryBottom;
            entry.method_25343(context, i, entryY, left, width, ITEM_HEIGHT, mouseX, mouseY, hovered, delta);
        }
    }

    /**
     * Clears focus on every entry and on the list before any hit test, so even a click that misses
     * every row leaves nothing focused.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (MartItemEditEntry entry : this.method_25396()) {
            entry.method_25395(null);
        }
        this.method_25395(null);

        // Fast reject if outside list bounds
        int top = this.method_46427();
        int bottom = this.method_55443();
        int left = this.method_25342();
        int right = left + this.method_25322();
        // Comparisons are inclusive, so a click exactly on the right or bottom edge still counts
        // as inside.
        if (mouseX < left || mouseX > right || mouseY < top || mouseY > bottom) {
            return false;
        }

        double scrollAmount = this.method_25341();
        // Same row formula as method_25311; if the two differ, clicks land on a different row than
        // the one drawn.
        int entryTop = top + 4 - (int) scrollAmount;
        for (int i = 0; i < this.method_25396().size(); i++) {
            MartItemEditEntry entry = this.method_25396().get(i);
            int entryY = entryTop + i * ITEM_HEIGHT;
            int entryBottom = entryY + ITEM_HEIGHT;
            // Only the single row whose half-open band [entryY, entryBottom) holds the pointer is
            // offered the click.
            if (mouseY < entryY || mouseY >= entryBottom) continue;
            // A row that is partly visible still takes clicks, including on its part that lies
            // outside the list bounds vertically.
            if (entryBottom < top || entryY > bottom) continue;
            if (entry.method_25402(mouseX, mouseY, button)) {
                this.method_25395(entry);
                // Sets the flag that method_25403 reads through method_25397, so later drags go to
                // this entry.
                this.method_25398(true);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Forwards the drag only when a child is focused and that flag is set; otherwise the
        // superclass handles it.
        if (this.method_25336() != null && this.method_25397()) {
            return this.method_25336().method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The focused child sees every release, but its result is ignored; the return value always
        // comes from super.
        if (this.method_25336() != null) {
            this.method_25336().method_25406(mouseX, mouseY, button);
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public int method_25331() {
        // Content height minus the visible height less the 4-pixel inset, floored at 0. Example:
        // 10 rows give 220; with top 40 and bottom 140 the visible part is 96, so the limit is
        // 124. A list that fits gives 0.
        return Math.max(0, method_25317() - (this.method_55443() - this.method_46427() - 4));
    }

    @Override
    protected int method_25317() {
        // No padding is added here; the 4-pixel inset is accounted for in method_25331 instead.
        return this.method_25396().size() * ITEM_HEIGHT;
    }

    /**
     * Each reflective lookup tries the names in order on this class and then its superclasses. A
     * name that is not found is skipped. If either method is not found, or any exception occurs
     * during lookup or invocation, it falls back to super.method_25394.
     */
    public void renderWithoutBackground(class_332 context, int mouseX, int mouseY, float delta) {
        try {
            Method renderList = null;
            for (Class<?> c = this.getClass(); c != null && renderList == null; c = c.getSuperclass()) {
                for (String n : new String[] { "renderList", "m_93447_", "method_25401", "method_25311" }) {
                    try { renderList = c.getDeclaredMethod(n, class_332.class, int.class, int.class, float.class); break; } catch (NoSuchMethodException ignored) {}
                }
            }

            Method scrollbar = null;
            for (Class<?> c = this.getClass(); c != null && scrollbar == null; c = c.getSuperclass()) {
                for (String n : new String[] { "renderScrollbar", "renderScrollBar", "m_280063_", "method_25403" }) {
                    try { scrollbar = c.getDeclaredMethod(n, class_332.class); break; } catch (NoSuchMethodException ignored) {}
                }
            }
            if (renderList == null || scrollbar == null) {
                super.method_25394(context, mouseX, mouseY, delta);
                return;
            }
            // The list is invoked before the scrollbar, so the scrollbar is painted over the rows.
            renderList.setAccessible(true); renderList.invoke(this, context, mouseX, mouseY, delta);
            scrollbar.setAccessible(true); scrollbar.invoke(this, context);
        } catch (Throwable t) {
            super.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public int method_25342() {
        return this.method_46426();
    }

    public int method_25322() {
        return this.method_25368();
    }

    /**
     * Sits six pixels inside the right edge of the widget.
     */
    public int method_25329() {
        return this.method_46426() + this.method_25368() - 6;
    }

    public void addEntry(String id, String priceText, String desc) {
        this.method_25321(new MartItemEditEntry(id, priceText, desc));
    }

    /**
     * Appends blank rows (empty id, price "0", empty description) until the count reaches min; it
     * never removes rows, and does nothing when min is at or below the current size.
     */
    public void ensureMinRows(int min) {
        while (this.method_25396().size() < min) {
            addEntry("", "0", "");
        }
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }
}
