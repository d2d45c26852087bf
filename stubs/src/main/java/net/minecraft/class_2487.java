// Stand-in for Minecraft's NbtCompound (net.minecraft.nbt.NbtCompound), intermediary class_2487.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    /**
     * The LinkedHashMap keeps keys, copies, text form and written NBT in insertion order. The
     * game's NbtCompound uses a HashMap, so code that depends on this order can behave differently
     * in the game.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    @Override
    public byte getType() {
        return COMPOUND_TYPE;
    }

    /** getKeys() */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** isEmpty() */
    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** put(String, NbtElement): returns the previous element. */
    public class_2520 method_10566(String key, class_2520 element) {
        if (element == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return entries.put(key, element);
    }

    /** get(String) */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** remove(String) */
    public void method_10551(String key) {
        entries.remove(key);
    }

    /** contains(String) */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** contains(String, int type): 99 matches any number type. */
    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        if (e == null) return false;
        if (e.getType() == type) return true;
        return type == NUMBER_TYPE && e instanceof class_2514;
    }

    public void method_10569(String key, int value) {
        entries.put(key, class_2497.of(value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, class_2503.of(value));
    }

    public void method_10548(String key, float value) {
        entries.put(key, class_2494.of(value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, class_2489.of(value));
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, class_2481.of((byte) (value ? 1 : 0)));
    }

    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    private Number number(String key) {
        return entries.get(key) instanceof class_2514 n ? n.numberValue() : null;
    }

    /** getInt(String): 0 when absent or not a number. */
    public int method_10550(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    public long method_10537(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    public float method_10583(String key) {
        Number n = number(key);
        return n == null ? 0f : n.floatValue();
    }

    public double method_10574(String key) {
        Number n = number(key);
        return n == null ? 0d : n.doubleValue();
    }

    public boolean method_10577(String key) {
        Number n = number(key);
        return n != null && n.byteValue() != 0;
    }

    /** getString(String): "" when absent or not a string. */
    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.asString() : "";
    }

    /** getCompound(String): a new empty compound when absent or not a compound. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(String, int type): a new empty list when absent or holding another type. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getHeldType() == type)) {
            return list;
        }
        return new class_2499();
    }

    /** copy() */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : "\"" + k.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
