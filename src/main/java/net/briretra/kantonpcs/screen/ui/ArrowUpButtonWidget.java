/*
 * Button drawn as an up-arrow texture centered inside its bounds; press handling and the onPress
 * callback come from the base button class.
 */
package net.briretra.kantonpcs.screen.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class ArrowUpButtonWidget extends class_4185 {
    private static final class_2960 ARROW_TEXTURE = class_2960.method_60655("kantonpcs", "textures/gui/mart_arrow_up.png");

    public ArrowUpButtonWidget(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int aw = Math.min(this.field_22758 - 4, 14);
        int ah = Math.min(this.field_22759 - 4, 9);

        int ax = this.method_46426() + (this.field_22758 - aw) / 2;
        int ay = this.method_46427() + (this.field_22759 - ah) / 2;

        // The size is capped at 14x9 with a 2 px margin when the button is small, and (size minus
        // arrow)/2 gives equal space on both sides.
        context.method_25290(ARROW_TEXTURE, ax, ay, 0, 0, aw, ah, 14, 9);
    }
}
