// Stand-in for Minecraft's PlayerInventory (net.minecraft.entity.player.PlayerInventory), intermediary class_1661.
// Slots 0-8 hotbar, 9-35 main, 36-39 armor, 40 off hand.
package net.minecraft;

public class class_1661 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    public int selectedSlot;
    private final class_1799[] slots = new class_1799[41];

    public class_1661() {
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    /** size */
    public int method_5439() { return slots.length; }

    /** getStack */
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037;
    }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? class_1799.field_8037 : stack;
    }

    /** markDirty */
    public void method_5431() { }

    /** count(item): how many of the item the inventory holds. */
    public int method_18861(class_1792 item) {
        int n = 0;
        for (class_1799 s : slots) {
            if (!s.method_7960() && s.method_7909() == item) n += s.method_7947();
        }
        return n;
    }

    public class_1799 getMainHandStack() {
        return selectedSlot >= 0 && selectedSlot < 9 ? slots[selectedSlot] : class_1799.field_8037;
    }

    /**
     * insertStack: fills stacks of the same item and components (the selected slot first), then
     * empty main slots in order; what did not fit stays in the given stack. True when any went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        merge(selectedSlot, stack);
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            if (i != selectedSlot) merge(i, stack);
        }
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            if (slots[i].method_7960()) {
                int moved = Math.min(stack.method_7947(), stack.method_7914());
                class_1799 put = stack.method_7972();
                put.method_7939(moved);
                slots[i] = put;
                stack.method_7934(moved);
            }
        }
        return stack.method_7947() < before;
    }

    private void merge(int slot, class_1799 stack) {
        class_1799 s = slots[slot];
        if (!s.method_7960() && class_1799.areItemsAndComponentsEqual(s, stack) && s.method_7947() < s.method_7914()) {
            int moved = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
            s.method_7933(moved);
            stack.method_7934(moved);
        }
    }
}
