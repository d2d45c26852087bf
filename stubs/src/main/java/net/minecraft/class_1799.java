// Stand-in for Minecraft's ItemStack (net.minecraft.item.ItemStack), intermediary class_1799.
// An item, a count and data components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 implements class_9322 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem(): AIR for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf(Item) */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** isEmpty(): no item, air, or a count of zero or less. */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount(): 0 for an empty stack. */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount(int) */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** increment(int) */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** decrement(int) */
    public void method_7934(int amount) {
        method_7933(-amount);
    }

    /** getMaxCount() */
    public int method_7914() {
        return method_7909().getMaxCount();
    }

    /** getName(): the CUSTOM_NAME component, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().getName(this);
    }

    /** copy(): same item, count and components. */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** set(ComponentType, value): sets (null removes) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** areItemsAndComponentsEqual(ItemStack, ItemStack): same item and components (counts may differ). */
    public static boolean areItemsAndComponentsEqual(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.method_7909() == b.method_7909() && Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
