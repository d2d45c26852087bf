/*
 * Loads item sell prices from the data file kantonpcs:npc/item_sell_prices.json, a JSON object
 * mapping "namespace:path" strings to integers. register adds this listener through
 * ResourceManagerHelper, and the listener's method_14491 reads the file. It turns each key into a
 * class_2960 and stores the resulting map in PRICES. getPrice then answers lookups from that map.
 */
package net.briretra.kantonpcs.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.briretra.kantonpcs.KantoNpcs;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public class ItemPriceLoader implements SimpleSynchronousResourceReloadListener {
    private static final class_2960 DATA_PATH =
            class_2960.method_60655("kantonpcs", "npc/item_sell_prices.json");
    /**
     * A fresh map is built on every load and assigned in one step, never edited in place.
     */
    private static Map<class_2960, Integer> PRICES = new HashMap<>();

    public static void register() {
        ResourceManagerHelper.get(class_3264.field_14190)
                .registerReloadListener(new ItemPriceLoader());
    }

    @Override
    public class_2960 getFabricId() {
        return class_2960.method_60655("kantonpcs", "item_prices");
    }

    @Override
    public void method_14491(class_3300 manager) {
        Map<String, Integer> raw = new HashMap<>();
        try {
            // If the resource is absent nothing is added, so the load ends with an empty table and
            // every price reads 0.
            manager.method_14486(DATA_PATH).ifPresent(res -> {
                try (InputStreamReader in = new InputStreamReader(res.method_14482())) {
                    Type type = new TypeToken<Map<String, Integer>>() {}.getType();
                    Map<String, Integer> read = new Gson().fromJson(in, type);
                    raw.putAll(read);
                } catch (Exception e) {
                    KantoNpcs.LOGGER.warn("[ItemPriceLoader] parse error", e);
                }
            });
        } catch (Exception ignored) {
            KantoNpcs.LOGGER.warn("[ItemPriceLoader] missing resource npc/item_sell_prices.json");
        }

        Map<class_2960, Integer> parsed = new HashMap<>();
        raw.forEach((k, v) -> {
            try {
                // Keys are split on ':' and lowercased. For example, "Minecraft:Apple" becomes
                // ("minecraft", "apple"). A key with no colon throws on p[1] and is logged and
                // skipped. With "a:b:c", anything after the second part is ignored.
                String[] p = k.split(":");
                parsed.put(class_2960.method_60655(p[0].toLowerCase(), p[1].toLowerCase()), v);
            } catch (Exception ex) {
                KantoNpcs.LOGGER.warn("[ItemPriceLoader] bad key: " + k);
            }
        });
        PRICES = parsed;
        KantoNpcs.LOGGER.info("[ItemPriceLoader] loaded {} entries", PRICES.size());
    }

    public static int getPrice(class_2960 id) {
        // Ids missing from the file price at 0.
        return PRICES.getOrDefault(id, 0);
    }
}
