/*
 * Button drawn from three texture slices: a 2-pixel left border, a stretched centre and a 2-pixel
 * right border, with its label centred and shadowed on top. The textures are treated as twice the
 * button height, with the lower half used while hovered. Click handling is inherited unchanged
 * from class_4185.
 */
package net.briretra.kantonpcs.screen.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class TexturedButtonWidget extends class_4185 {
    private static final class_2960 BUTTON_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/button_base.png");
    private static final class_2960 BUTTON_BORDER_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/button_border.png");
    /**
     * Both border slices and the inset of the centre slice depend on this value; the border
     * texture is treated as BORDER_WIDTH + 1 pixels wide.
     */
    private static final int BORDER_WIDTH = 2;

    public TexturedButtonWidget(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Selects the v offset below: 0 for the normal half, field_22759 for the hovered half.
        // Example: at height 12 the texture counts as 24 tall, and hovered rows 12 to 23 are used.
        boolean isHovered = this.method_49606();

        // Disegna il bordo sinistro
        context.method_25290(BUTTON_BORDER_TEXTURE, 
            method_46426(), 
            method_46427(), 
            0f,
            isHovered ? this.field_22759 : 0f,
            BORDER_WIDTH, 
            this.field_22759,
            BORDER_WIDTH + 1,
            this.field_22759 * 2);

        // Disegna la parte centrale
        context.method_25290(BUTTON_TEXTURE,
            method_46426() + BORDER_WIDTH,
            method_46427(),
            0f,
            isHovered ? this.field_22759 : 0f,
            this.field_22758 - (BORDER_WIDTH * 2),
            this.field_22759,
            this.field_22758,
            this.field_22759 * 2);

        // Disegna il bordo destro
        context.method_25290(BUTTON_BORDER_TEXTURE,
            method_46426() + this.field_22758 - BORDER_WIDTH,
            method_46427(),
            1f,
            isHovered ? this.field_22759 : 0f,
            BORDER_WIDTH,
            this.field_22759,
            BORDER_WIDTH + 1,
            this.field_22759 * 2);

        class_310 client = class_310.method_1551();
        int textWidth = client.field_1772.method_27525(this.method_25369());
        // Integer division centres the label and rounds down. Example: a 30-pixel label on a
        // 40-pixel button starts 5 pixels in, and on a 12-pixel-tall button the text sits 2 pixels
        // below the top.
        int textX = method_46426() + (this.field_22758 - textWidth) / 2;
        int textY = method_46427() + (this.field_22759 - 8) / 2;

        context.method_51439(client.field_1772, this.method_25369(), textX, textY, 0xFFFFFF, true);
    }
}
