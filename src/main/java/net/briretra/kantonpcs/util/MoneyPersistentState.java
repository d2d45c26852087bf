/*
 * Stores one non-negative integer balance per player UUID in the world's saved data. get(server)
 * loads or creates the single instance named "kantonpcs_money" through the manager from
 * method_30002().method_17983(). Balances are saved under the "balances" tag as a compound keyed
 * by the UUID string. Every change goes through set, which clamps the value and calls method_80.
 */
package net.briretra.kantonpcs.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class MoneyPersistentState extends class_18 {
    private final Map<UUID, Integer> balances = new HashMap<>();

    /**
     * New instances come from the no-arg constructor, and saved data is loaded through fromNbt.
     */
    public static final class_18.class_8645<MoneyPersistentState> TYPE =
            new class_18.class_8645<>(MoneyPersistentState::new, MoneyPersistentState::fromNbt, null);

    public static MoneyPersistentState get(MinecraftServer server) {
        class_26 manager = server.method_30002().method_17983();
        return manager.method_17924(TYPE, "kantonpcs_money");
    }

    public static MoneyPersistentState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        MoneyPersistentState state = new MoneyPersistentState();
        // Keys that are not valid UUIDs are skipped, and negative stored values load as 0.
        if (nbt.method_10545("balances")) {
            class_2487 mapTag = nbt.method_10562("balances");
            for (String key : mapTag.method_10541()) {
                try {
                    UUID id = UUID.fromString(key);
                    int value = mapTag.method_10550(key);
                    state.balances.put(id, Math.max(0, value));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return state;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2487 mapTag = new class_2487();
        for (Map.Entry<UUID, Integer> e : balances.entrySet()) {
            mapTag.method_10569(e.getKey().toString(), Math.max(0, e.getValue()));
        }
        nbt.method_10566("balances", mapTag);
        return nbt;
    }

    public int get(UUID id) {
        return balances.getOrDefault(id, 0);
    }

    public boolean contains(UUID id) {
        return balances.containsKey(id);
    }

    /**
     * Clamps at zero; set(id, -5) stores 0.
     */
    public void set(UUID id, int amount) {
        balances.put(id, Math.max(0, amount));
        method_80();
    }

    /**
     * A result below zero is stored as 0. For example, a balance of 3 with add(id, -10) gives 0.
     */
    public void add(UUID id, int delta) {
        set(id, get(id) + delta);
    }

    /**
     * The subtraction is all or nothing. A balance of 10 minus 4 leaves 6 and returns true; 3
     * minus 4 returns false and leaves 3. A negative delta always passes the check and raises the
     * balance.
     */
    public boolean subtract(UUID id, int delta) {
        int cur = get(id);
        if (cur >= delta) {
            set(id, cur - delta);
            return true;
        }
        return false;
    }
}
