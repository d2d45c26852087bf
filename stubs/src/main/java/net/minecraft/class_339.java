// Stand-in for Minecraft's ClickableWidget (net.minecraft.client.gui.widget.ClickableWidget), intermediary class_339.
// Real bounds and input: a left click inside an active widget calls onClick.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021, class_6379 {
    protected int field_22758;
    protected int field_22759;
    public boolean field_22763 = true;
    private int x;
    private int y;
    private class_2561 message;
    private boolean hovered;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /**
     * With no visible flag, hovering comes from the bounds alone, where Minecraft also requires
     * the widget to be visible.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.hovered = this.inBounds(mouseX, mouseY);
        this.method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 builder);

    @Override
    public final void method_37020(class_6382 builder) {
        this.method_47399(builder);
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    /**
     * Plays no click sound, unlike Minecraft, which plays one before onClick, and has no visible
     * flag to check.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.field_22763 && button == 0 && this.inBounds(mouseX, mouseY)) {
            this.method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return this.field_22763 && this.inBounds(mouseX, mouseY);
    }

    private boolean inBounds(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y
                && mouseX < this.x + this.field_22758 && mouseY < this.y + this.field_22759;
    }

    public boolean method_49606() {
        return this.hovered;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return this.focused;
    }

    /**
     * Ignores focus, unlike Minecraft, which reports a focused widget ahead of a hovered one.
     */
    @Override
    public class_6379.class_6380 method_37018() {
        return this.hovered ? class_6379.class_6380.field_33785 : class_6379.class_6380.field_33784;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_25358(int width) {
        this.field_22758 = width;
    }

    @Override
    public void method_46421(int x) {
        this.x = x;
    }

    @Override
    public void method_46419(int y) {
        this.y = y;
    }

    @Override
    public int method_46426() {
        return this.x;
    }

    @Override
    public int method_46427() {
        return this.y;
    }

    @Override
    public int method_25368() {
        return this.field_22758;
    }

    @Override
    public int method_25364() {
        return this.field_22759;
    }

    public int method_55443() {
        return this.y + this.field_22759;
    }
}
