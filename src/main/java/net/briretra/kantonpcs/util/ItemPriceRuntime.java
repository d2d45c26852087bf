/*
 * In-memory price table separate from ItemPriceLoader's. Null ids are ignored, negative prices are
 * stored as 0, and unknown ids read 0. map() returns the backing map itself.
 */
package net.briretra.kantonpcs.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class ItemPriceRuntime {
    private ItemPriceRuntime() {}
    private static final Map<class_2960, Integer> PRICES = new HashMap<>();

    public static int getPrice(class_2960 id) {
        if (id == null) return 0;
        return PRICES.getOrDefault(id, 0);
    }

    public static Map<class_2960, Integer> map() { return PRICES; }

    public static void setPrice(class_2960 id, int price) {
        if (id == null) return;
        PRICES.put(id, Math.max(0, price));
    }

    public static void removePrice(class_2960 id) { if (id != null) PRICES.remove(id); }
}
