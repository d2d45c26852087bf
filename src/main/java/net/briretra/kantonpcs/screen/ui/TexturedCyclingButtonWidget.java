/*
 * A client-side button that steps through a fixed list of values and keeps the current choice as
 * an index into that list. On each method_25306 call it moves one step, forward or backward as the
 * Shift comment there says. It then relabels itself through valueToText and passes the new value
 * to onValueChange. method_48579 draws two border strips and a centre strip, picking the texture
 * row by hover state, and centres the label over them. getValue and setValue read and move the
 * same index, and setValue does not call onValueChange.
 */
package net.briretra.kantonpcs.screen.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class TexturedCyclingButtonWidget<T> extends class_4264 {
    private static final class_2960 BUTTON_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/button_base.png");
    private static final class_2960 BUTTON_BORDER_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/button_border.png");
    private static final int BORDER_WIDTH = 2;

    /**
     * Stored as passed, with no copy, so index stays meaningful only while this list keeps at
     * least index + 1 elements.
     */
    private final List<T> values;
    private int index;
    private final Function<T, class_2561> valueToText;
    private final Consumer<T> onValueChange;

    public TexturedCyclingButtonWidget(int x, int y, int width, int height,
                                       List<T> values, T initialValue,
                                       Function<T, class_2561> valueToText,
                                       Consumer<T> onValueChange) {
        super(x, y, width, height, valueToText.apply(initialValue));
        this.values = values;
        // initialValue is expected to be an element of values; indexOf returns the first equal
        // element, so duplicates all map to the first one's position.
        this.index = values.indexOf(initialValue);
        this.valueToText = valueToText;
        this.onValueChange = onValueChange;
    }

    @Override
    public void method_25306() {
        // +1 forward, -1 backward if using Shift key
        int direction = class_437.method_25442() ? -1 : 1;
        // Wraps at both ends: with 3 values, index 0 and Shift held gives -1, which becomes 2,
        // while index 2 going forward gives 3, which becomes 0.
        index = class_3532.method_15387(index + direction, values.size());
        T newValue = values.get(index);
        // The label is updated before onValueChange runs, so a listener that reads the widget
        // already sees the new value.
        method_25355(valueToText.apply(newValue));
        onValueChange.accept(newValue);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Each texture is read as a sheet twice the widget height, with the normal look in the top
        // half and the hovered look in the bottom half; for height 20, hovered drawing reads from
        // v = 20 of a 40-tall sheet.
        boolean hovered = this.method_49606();

        // Left border
        context.method_25290(
                BUTTON_BORDER_TEXTURE,
                this.method_46426(),
                this.method_46427(),
                0.0f,
                hovered ? (float) this.field_22759 : 0.0f,
                BORDER_WIDTH,
                this.field_22759,
                BORDER_WIDTH + 1,
                this.field_22759 * 2
        );

        // Center
        context.method_25290(
                BUTTON_TEXTURE,
                this.method_46426() + BORDER_WIDTH,
                this.method_46427(),
                0.0f,
                hovered ? (float) this.field_22759 : 0.0f,
                this.field_22758 - BORDER_WIDTH * 2,
                this.field_22759,
                this.field_22758,
                this.field_22759 * 2
        );

        // Right border
        context.method_25290(
                BUTTON_BORDER_TEXTURE,
                this.method_46426() + this.field_22758 - BORDER_WIDTH,
                this.method_46427(),
                1.0f,
                hovered ? (float) this.field_22759 : 0.0f,
                BORDER_WIDTH,
                this.field_22759,
                BORDER_WIDTH + 1,
                this.field_22759 * 2
        );

        // Centered text
        class_310 client = class_310.method_1551();
        int textWidth = client.field_1772.method_27525(this.method_25369());
        // An odd leftover width rounds down, so the text sits one pixel left of true centre: width
        // 100 with text 37 wide gives an offset of 31.
        int textX = this.method_46426() + (this.field_22758 - textWidth) / 2;
        // 8 is used as the text height for vertical centring; height 20 gives an offset of 6.
        int textY = this.method_46427() + (this.field_22759 - 8) / 2;

        context.method_51439(client.field_1772, this.method_25369(), textX, textY, 0xFFFFFF, true);
    }

    public T getValue() {
        return values.get(index);
    }

    /**
     * The label and index change, but onValueChange is not called, so a value set from code is not
     * reported back to the listener.
     */
    public void setValue(T value) {
        this.index = values.indexOf(value);
        this.method_25355(valueToText.apply(value));
    }

    @Override
    protected void method_47399(class_6382 builder) {
        // Narration reads out only the current label, the same text that method_25306 and setValue
        // keep in step with the value.
        builder.method_37034(class_6381.field_33788, this.method_25369());
    }
}
