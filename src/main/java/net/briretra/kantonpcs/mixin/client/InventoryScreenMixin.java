/*
 * Draws a currency label and the local player's money next to the inventory screen, over a panel
 * texture drawn to its left. The panel is added at the end of drawBackground and the text at the
 * end of render, so the text lands on top of the panel. Positions come from the screen's own
 * origin through HandledScreenAccessor.
 */
package net.briretra.kantonpcs.mixin.client;

import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public class InventoryScreenMixin {

    /**
     * Packed color passed to both text draws below.
     */
    @Unique
    private static final int COLOR = 0xFFFFFF;
    @Unique
    private static final class_2960 MONEY_BACKGROUND =
            class_2960.method_60655("kantonpcs", "textures/gui/shop_quantity.png");

    /**
     * Runs at TAIL, after the screen has drawn everything else.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void kantoNpcs$renderMoney(class_332 drawContext, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_490 screen = (class_490)(Object)this;

        class_310 client = class_310.method_1551();
        // Without a player there is nobody to look up money for, so nothing is drawn.
        if (client.field_1724 == null) return;

        int x = ((HandledScreenAccessor)screen).getX() + 10;
        int y = ((HandledScreenAccessor)screen).getY() + 10;

        String currencyText = class_2561.method_43471("screen.kantonpcs.moneytext_2").getString();
        int textWidth = client.field_1772.method_1727(currencyText);
        // The text is centred on x - 41. Since x is getX() + 10, the centre is getX() - 31. A
        // label 40 pixels wide gets textX = getX() + 10 - 20 - 41 = getX() - 51.
        int textX = x - (textWidth / 2) - 41;
        drawContext.method_51439(client.field_1772, class_2561.method_43470(currencyText), textX, y - 2, COLOR, true);

        int money = PlayerMoneyManager.getMoney(client.field_1724);

        // The amount is shown as-is after the sign: 250 becomes "$250", and a negative value keeps
        // its minus sign after the "$".
        String moneyText = "$" + money;
        int moneyWidth = client.field_1772.method_1727(moneyText);
        // Same centring as the label, so both lines share the centre getX() - 31. The label is
        // drawn at y - 2 and the amount at y + 10, twelve pixels lower.
        int moneyX = x - (moneyWidth / 2) - 41;

        drawContext.method_51439(client.field_1772, class_2561.method_43470(moneyText), moneyX, y + 10, COLOR, true);
    }

    @Inject(method = "drawBackground", at = @At("TAIL"))
    private void kantoNpcs$drawBackground(class_332 context, float delta, int mouseX, int mouseY, CallbackInfo ci) {
        class_490 screen = (class_490) (Object) this;

        // The panel's left edge is 61 pixels left of the screen origin. Its top lines up with the
        // screen's top.
        int x = ((HandledScreenAccessor) screen).getX() - 61;
        int y = ((HandledScreenAccessor) screen).getY();

        context.method_25290(
                MONEY_BACKGROUND,
                x,
                y,
                0.0F, 0.0F,
                60, 34,
                60, 34
        );
    }
}
