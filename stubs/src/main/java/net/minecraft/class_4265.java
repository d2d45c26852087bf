// Stand-in for Minecraft's ElementListWidget (net.minecraft.client.gui.widget.ElementListWidget), intermediary class_4265.
// Its entries hold widgets of their own, which get the entry's clicks and keys.
package net.minecraft;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_4265<E extends class_4265.class_4266<E>> extends class_350<E> {
    public class_4265(class_310 client, int width, int height, int y, int itemHeight) {
        super(client, width, height, y, itemHeight);
    }

    // Stand-in for ElementListWidget.Entry, intermediary class_4265.class_4266.
    public abstract static class class_4266<E extends class_4266<E>> extends class_350.class_351<E> implements class_4069 {
        @Nullable
        private class_364 focused;
        private boolean dragging;

        public abstract List<? extends class_6379> method_37025();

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

        @Override
        public void method_25365(boolean focused) {
            if (!focused) {
                this.method_25395(null);
            }
        }

        @Override
        public boolean method_25370() {
            return super.method_25370();
        }
    }
}
