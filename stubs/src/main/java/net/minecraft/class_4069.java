// Stand-in for Minecraft's ParentElement (net.minecraft.client.gui.ParentElement), intermediary class_4069.
// A click goes to the first child that takes it (each widget checks its own bounds); keys and
// typed characters go to the focused child.
package net.minecraft;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();

    boolean method_25397();

    void method_25398(boolean dragging);

    @Nullable
    class_364 method_25399();

    void method_25395(@Nullable class_364 focused);

    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        // The children are iterated as a copy here, so a click handler may add or remove children
        // without breaking the loop; Minecraft's ParentElement iterates the live list.
        for (class_364 child : List.copyOf(this.method_25396())) {
            if (child.method_25402(mouseX, mouseY, button)) {
                this.method_25395(child);
                if (button == 0) {
                    this.method_25398(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && this.method_25397()) {
            this.method_25398(false);
            class_364 focused = this.method_25399();
            if (focused != null) {
                return focused.method_25406(mouseX, mouseY, button);
            }
        }
        for (class_364 child : List.copyOf(this.method_25396())) {
            if (child.method_25405(mouseX, mouseY)) {
                return child.method_25406(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        class_364 focused = this.method_25399();
        if (focused != null && this.method_25397() && button == 0) {
            return focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }
        return false;
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : List.copyOf(this.method_25396())) {
            if (child.method_25405(mouseX, mouseY)) {
                return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
            }
        }
        return false;
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = this.method_25399();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_16803(int keyCode, int scanCode, int modifiers) {
        class_364 focused = this.method_25399();
        return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_25400(char chr, int modifiers) {
        class_364 focused = this.method_25399();
        return focused != null && focused.method_25400(chr, modifiers);
    }

    @Override
    default void method_25365(boolean focused) {
        if (!focused) {
            this.method_25395(null);
        }
    }

    @Override
    default boolean method_25370() {
        return this.method_25399() != null;
    }
}
