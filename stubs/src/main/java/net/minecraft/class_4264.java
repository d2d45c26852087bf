// Stand-in for Minecraft's PressableWidget (net.minecraft.client.gui.widget.PressableWidget), intermediary class_4264.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        this.method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter, space and keypad enter press a focused button.
        if (this.field_22763 && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            // No click sound plays here, unlike Minecraft's PressableWidget.
            this.method_25306();
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the centred label is drawn, while Minecraft's PressableWidget also draws the button
        // background.
        class_327 textRenderer = class_310.method_1551().field_1772;
        context.method_27534(textRenderer, this.method_25369(),
                this.method_46426() + this.method_25368() / 2,
                this.method_46427() + (this.method_25364() - 8) / 2, 0xFFFFFF);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        builder.method_37034(class_6381.field_33788, this.method_25369());
    }
}
