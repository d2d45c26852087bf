// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screen.Screen), intermediary class_437.
// Keeps its children in the order added; the client inits it at the scaled window size.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_437 implements class_4069, class_4068 {
    @Nullable
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    @Nullable
    private class_364 focused;
    private boolean dragging;

    /**
     * The title is discarded here, while Minecraft's Screen keeps it and returns it from getTitle.
     */
    protected class_437(class_2561 title) {
    }

    /** Called by the client when this screen is set: sizes it and builds its widgets. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.method_37067();
        this.method_25395(null);
        this.method_25426();
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        this.method_37067();
        this.method_25395(null);
        this.method_25426();
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(this.drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Nothing is drawn here, while Minecraft's Screen darkens or fills the area behind its
     * widgets.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled before the focused child; Minecraft's Screen also moves focus
        // with Tab and the arrow keys.
        if (keyCode == 256 && this.method_25422()) {
            this.method_25419();
            return true;
        }
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        this.drawables.add(child);
        this.children.add(child);
        return child;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        this.children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 drawable) {
            this.drawables.remove(drawable);
        }
        this.children.remove(child);
        if (this.focused == child) {
            this.method_25395(null);
        }
    }

    protected void method_37067() {
        this.drawables.clear();
        this.children.clear();
    }

    @Override
    public List<? extends class_364> method_25396() {
        return this.children;
    }

    @Override
    public boolean method_25397() {
        return this.dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    @Nullable
    @Override
    public class_364 method_25399() {
        return this.focused;
    }

    @Override
    public void method_25395(@Nullable class_364 focused) {
        if (this.focused == focused) {
            return;
        }
        if (this.focused != null) {
            this.focused.method_25365(false);
        }
        if (focused != null) {
            focused.method_25365(true);
        }
        this.focused = focused;
    }

    public static boolean method_25441() {
        class_310 client = class_310.method_1551();
        // The control keys are checked on every platform here, while Minecraft checks the command
        // keys instead on macOS.
        return client != null && (client.method_22683().isKeyDown(341) || client.method_22683().isKeyDown(345));
    }

    public static boolean method_25442() {
        class_310 client = class_310.method_1551();
        return client != null && (client.method_22683().isKeyDown(340) || client.method_22683().isKeyDown(344));
    }
}
