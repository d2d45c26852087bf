// Stand-in for Minecraft's World (net.minecraft.world.World), intermediary class_1937.
// Holds the entities (by network id and by UUID), the blocks that were set (elsewhere: flat
// ground below y 64, air above) and their block entities, and the world time.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 =
            class_5321.of(class_5321.ofRegistry(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));

    public final boolean field_9236; // isClient
    public final class_5819 field_9229 = class_5819.create(); // random

    /** The world is flat: solid ground (oak planks) fills everything below this height. */
    public static final int GROUND_TOP = 64;

    private final class_5321<class_1937> registryKey;
    private long time;
    private final Map<Integer, class_1297> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, class_1297> entitiesByUuid = new HashMap<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
    }

    public class_5321<class_1937> method_27983() { return registryKey; }

    public boolean method_8608() { return field_9236; }

    public MinecraftServer method_8503() { return null; }

    public class_5455 method_30349() { return class_5455.field_40585; }

    public long method_8510() { return time; }

    protected void tickTime() { time++; }

    // ----- entities -----

    /** spawnEntity: adds a new entity to the world; false when one with its UUID is already here. */
    public boolean method_8649(class_1297 entity) {
        return addEntity(entity);
    }

    /** Adds the entity as it is (same id and UUID); false when its UUID is already in this world. */
    public boolean addEntity(class_1297 entity) {
        if (entity.method_31481() || entitiesByUuid.containsKey(entity.method_5667())) return false;
        entity.setWorld(this);
        entitiesById.put(entity.method_5628(), entity);
        entitiesByUuid.put(entity.method_5667(), entity);
        return true;
    }

    /** Takes the entity out of the world (Entity.discard calls this). */
    public void removeEntity(class_1297 entity) {
        if (entitiesById.get(entity.method_5628()) == entity) entitiesById.remove(entity.method_5628());
        if (entitiesByUuid.get(entity.method_5667()) == entity) entitiesByUuid.remove(entity.method_5667());
    }

    /** getEntityById */
    public class_1297 method_8469(int id) { return entitiesById.get(id); }

    public class_1297 getEntityByUuid(UUID uuid) { return entitiesByUuid.get(uuid); }

    /** All entities of the world, in the order they came in (a copy). */
    public List<class_1297> getEntityList() { return new ArrayList<>(entitiesById.values()); }

    /** getEntitiesByClass: the entities of the class whose box touches the box and that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 e : getEntityList()) {
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box)) {
                T t = type.cast(e);
                if (predicate == null || predicate.test(t)) result.add(t);
            }
        }
        return result;
    }

    /** getPlayers */
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entitiesById.values()) {
            if (e instanceof class_1657 p) players.add(p);
        }
        return players;
    }

    /** Ticks every entity that is still in the world. */
    protected void tickEntities() {
        for (class_1297 e : getEntityList()) {
            if (!e.method_31481() && e.method_37908() == this) e.method_5773();
        }
    }

    // ----- blocks -----

    /** getBlockState: the block set at the position, else the flat ground (below y 64) or air. */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(key(pos));
        if (state != null) return state;
        return pos.method_10264() < GROUND_TOP ? class_2246.field_10161.method_9564() : class_2246.field_10124.method_9564();
    }

    /**
     * setBlockState(pos, state, flags): replaces the block; the old block hears of it
     * (onStateReplaced) and a block that provides a block entity gets a new one.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2338 p = key(pos);
        class_2680 old = method_8320(p);
        if (old == state) return false;
        blocks.put(p, state);
        old.onStateReplaced(this, p, state, false);
        if (state.method_26204() != old.method_26204()) {
            blockEntities.remove(p);
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 be = provider.method_10123(p, state);
                if (be != null) addBlockEntity(be);
            }
        }
        return true;
    }

    /** setBlockState(pos, state) */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** breakBlock(pos, drop): the block becomes air. */
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 old = method_8320(pos);
        return !old.method_26215() && method_8501(pos, class_2246.field_10124.method_9564());
    }

    /** getBlockEntity */
    @Override
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(key(pos)); }

    public void addBlockEntity(class_2586 blockEntity) {
        blockEntities.put(key(blockEntity.method_11016()), blockEntity);
        blockEntity.method_31662(this);
    }

    /** removeBlockEntity */
    public void method_8544(class_2338 pos) { blockEntities.remove(key(pos)); }

    /** The blocks that were set, by position. */
    Map<class_2338, class_2680> placedBlocks() { return blocks; }

    private static class_2338 key(class_2338 pos) {
        return new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }
}
