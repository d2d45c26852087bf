// Stand-in for Minecraft's NbtList (net.minecraft.nbt.NbtList), intermediary class_2499.
// Holds elements of a single type, as the game's list does.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();
    private byte heldType;

    public class_2499() {
    }

    @Override
    public byte getType() {
        return LIST_TYPE;
    }

    /** Type id of the elements (0 while empty). */
    public byte getHeldType() {
        return heldType;
    }

    private void check(class_2520 element) {
        if (heldType != 0 && element.getType() != heldType && !values.isEmpty()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getType() + " to list of " + heldType);
        }
        heldType = element.getType();
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        check(element);
        return values.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        check(element);
        values.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = values.remove(index);
        if (values.isEmpty()) heldType = 0;
        return removed;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void clear() {
        values.clear();
        heldType = 0;
    }

    /** getCompound(int): a new empty compound when out of range or not a compound. */
    public class_2487 method_10602(int index) {
        if (index >= 0 && index < values.size() && values.get(index) instanceof class_2487 c) return c;
        return new class_2487();
    }

    /** getString(int): "" when out of range; a non-string element gives its text form. */
    public String method_10608(int index) {
        if (index < 0 || index >= values.size()) return "";
        class_2520 e = values.get(index);
        return e.getType() == STRING_TYPE ? e.asString() : e.toString();
    }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : values) copy.add(e.method_10707());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(values.get(i));
        }
        return sb.append(']').toString();
    }
}
