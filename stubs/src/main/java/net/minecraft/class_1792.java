// Stand-in for Minecraft's Item (net.minecraft.item.Item), intermediary class_1792.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** useOnBlock(ItemUsageContext): PASS unless an item acts on the block. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** use(World, PlayerEntity, Hand): PASS with the held stack unless an item acts. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.pass(user.method_5998(hand));
    }

    /** appendTooltip(ItemStack, TooltipContext, List, TooltipType): nothing beyond the name. */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /** "item.<namespace>.<path>" of the registered id. */
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName(ItemStack) */
    public class_2561 getName(class_1799 stack) {
        return class_2561.method_43471(getTranslationKey());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    // Stand-in for Item$Settings, intermediary class_1792$class_1793.
    public static class class_1793 {
        int maxCount = 64;

        public class_1793() {
        }

        /** maxCount(int) */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }

    // Stand-in for Item$TooltipContext, intermediary class_1792$class_9635.
    public interface class_9635 {
        class_9635 DEFAULT = new class_9635() {
        };
    }
}
