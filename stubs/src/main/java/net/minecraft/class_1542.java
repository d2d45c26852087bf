// Stand-in for Minecraft's ItemEntity (net.minecraft.entity.ItemEntity), intermediary class_1542: a dropped stack.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        setPosition(x, y, z);
        this.stack = stack;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // Only the item id and the count are saved; Minecraft's ItemEntity saves the whole stack
        // with its components, plus age and pickup delay.
        nbt.method_10582("Item", class_7923.field_41178.method_10221(stack.method_7909()).toString());
        nbt.method_10569("Count", stack.method_7947());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("Item"));
        if (id != null && class_7923.field_41178.method_10250(id)) {
            this.stack = new class_1799(class_7923.field_41178.method_10223(id), nbt.method_10550("Count"));
        }
    }
}
