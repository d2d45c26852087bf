/*
 * Dropdown selector for a BattleType. Collapsed, it shows the current value's display name inside
 * a white outline, and a click on it toggles a list with one row per enum constant, each row one
 * widget height tall, stacked directly below. Clicking a row stores it, relabels the widget, calls
 * onSelect and collapses the list. Clicking anywhere else while open only collapses it. The list
 * is drawn pushed forward in depth so it covers other GUI elements.
 */
package net.briretra.kantonpcs.screen.ui;

import java.util.List;
import java.util.function.Consumer;

import net.briretra.kantonpcs.entity.custom.util.BattleType;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class BattleTypeDropdownWidget extends class_339 {
    private BattleType selected;
    private boolean expanded;
    /**
     * Snapshot of every enum constant in declaration order; row i sits at y + (i+1)*height in both
     * render and click handling.
     */
    private final List<BattleType> options;
    private final Consumer<BattleType> onSelect;

    // Colors
    private static final int COLOR_BORDER = 0xFFFFFFFF;
    private static final int COLOR_TEXT = 0xFFFFFF;
    private static final int COLOR_OPTION_BG = 0xCC2A2A2A;
    private static final int COLOR_OPTION_HOVER = 0xE64A4A4A;
    private static final int COLOR_OPTION_SELECTED = 0xE6727272;
    /**
     * Translucent dark mask painted over the whole list area before the rows.
     */
    private static final int COLOR_MASK = 0xE01C1C1C;

    public BattleTypeDropdownWidget(int x, int y, int width, int height, BattleType selected, Consumer<BattleType> onSelect) {
        // selected must be non-null, because its display name becomes the initial label.
        super(x, y, width, height, class_2561.method_43470(selected.getDisplayName()));
        this.selected = selected;
        this.onSelect = onSelect;
        this.expanded = false;
        this.options = List.of(BattleType.values());
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 client = class_310.method_1551();
        context.method_49601(method_46426(), method_46427(), method_25368(), method_25364(), COLOR_BORDER);
        context.method_51439(client.field_1772, method_25369(), method_46426() + 6, method_46427() + 6, COLOR_TEXT, true);

        if (expanded) {
            int optX1 = method_46426();
            int optX2 = method_46426() + method_25368();
            int optY1 = method_46427() + method_25364();
            int optY2 = optY1 + options.size() * method_25364();
            context.method_51448().method_22903();
            // Moves the list 400 units forward in depth so it sits in front of elements at the
            // default depth; the pop below restores the matrix.
            context.method_51448().method_46416(0, 0, 400);
            context.method_25294(optX1, optY1, optX2, optY2, COLOR_MASK);

            for (int i = 0; i < options.size(); i++) {
                int optY = method_46427() + (i + 1) * method_25364();
                // Bounds are inclusive at both ends, so the shared boundary pixel between two rows
                // counts as hovered for both.
                boolean hovered = mouseX >= optX1 && mouseX <= optX2 && mouseY >= optY && mouseY <= optY + method_25364();
                boolean isSelected = options.get(i) == selected;
                // The selected highlight takes precedence over hover, which takes precedence over
                // the plain background.
                int bg = isSelected ? COLOR_OPTION_SELECTED : (hovered ? COLOR_OPTION_HOVER : COLOR_OPTION_BG);
                context.method_25294(optX1, optY, optX2, optY + method_25364(), bg);
                context.method_49601(optX1, optY, method_25368(), method_25364(), 0xFFAAAAAA);
                context.method_51439(client.field_1772, class_2561.method_43470(options.get(i).getDisplayName()), optX1 + 6, optY + 6, 0xDDDDDD, true);
            }
            context.method_51448().method_22909();
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The header toggles for any button, since button is not checked.
        if (method_25405(mouseX, mouseY)) {
            expanded = !expanded;
            return true;
        } else if (expanded) {
            for (int i = 0; i < options.size(); i++) {
                // Example: height 20 at y 50 puts row 0 at 70..90 and row 1 at 90..110, and a
                // click at y 90 picks row 0 as the first match.
                int optY = method_46427() + (i + 1) * method_25364();
                if (mouseX >= method_46426() && mouseX <= method_46426() + method_25368() &&
                        mouseY >= optY && mouseY <= optY + method_25364()) {
                    selected = options.get(i);
                    method_25355(class_2561.method_43470(selected.getDisplayName()));
                    onSelect.accept(selected);
                    expanded = false;
                    return true;
                }
            }
            // Clicks outside the header and all rows close the list and are still consumed.
            expanded = false;
            return true;
        }
        // When collapsed, outside clicks return false so other widgets can take them.
        return false;
    }

    @Override
    protected void method_47399(class_6382 builder) {}

    public BattleType getSelected() { return selected; }

    public void setSelected(BattleType selected) {
        this.selected = selected;
        // Relabels without calling onSelect, so changes made in code do not trigger the callback.
        method_25355(class_2561.method_43470(selected.getDisplayName()));
    }

    public boolean isExpanded() { return expanded; }
}
