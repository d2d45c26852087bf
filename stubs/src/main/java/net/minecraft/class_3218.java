// Stand-in for Minecraft's ServerWorld (net.minecraft.server.world.ServerWorld), intermediary class_3218.
// Every player in the world tracks every entity in it: a player starts tracking an entity when
// either of them comes into the world. The blocks that were set and the entities (players aside)
// are saved to <world>/world.dat, the persistent states to <world>/data.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_3218 extends class_1937 implements class_5425 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerWorld");

    private final MinecraftServer server;
    private final Path directory;
    private final class_26 persistentStateManager;
    private final List<class_3222> players = new ArrayList<>();
    /**
     * Fixed on the ground at the origin. In Minecraft the spawn point comes from the world's saved
     * properties and can be changed.
     */
    private final class_2338 spawnPos = new class_2338(0, GROUND_TOP, 0);

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path directory) {
        super(key, false);
        this.server = server;
        this.directory = directory;
        this.persistentStateManager = new class_26(directory.resolve("data"), server.method_30611());
    }

    @Override
    public MinecraftServer method_8503() { return server; }

    @Override
    public class_5455 method_30349() { return server.method_30611(); }

    /** getPersistentStateManager */
    public class_26 method_17983() { return persistentStateManager; }

    /** Where players appear: on the ground at the origin. */
    public class_2338 getSpawnPos() { return spawnPos; }

    // ----- entities and players -----

    /** getEntity(UUID) */
    public class_1297 method_14190(UUID uuid) { return getEntityByUuid(uuid); }

    /** iterateEntities */
    public Iterable<class_1297> method_27909() { return getEntityList(); }

    @Override
    public List<class_3222> method_18456() { return new ArrayList<>(players); }

    /** A new entity comes in, and every player here starts tracking it. */
    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity instanceof class_3222 player) return addPlayer(player);
        if (!addEntity(entity)) return false;
        // Every player here starts tracking the entity at once, whatever the distance. Minecraft's
        // entity tracker only adds players within the entity's tracking range.
        for (class_3222 player : method_18456()) startTracking(player, entity);
        return true;
    }

    /** A player comes in: it starts tracking everything here, and the players here start tracking it. */
    public boolean addPlayer(class_3222 player) {
        if (!addEntity(player)) return false;
        players.add(player);
        for (class_1297 entity : getEntityList()) {
            if (entity != player && !entity.method_31481()) startTracking(player, entity);
        }
        for (class_3222 other : method_18456()) {
            if (other != player) startTracking(other, player);
        }
        return true;
    }

    @Override
    public void removeEntity(class_1297 entity) {
        super.removeEntity(entity);
        if (entity instanceof class_3222 player) {
            players.remove(player);
            for (class_1297 other : getEntityList()) stopTracking(player, other);
        }
        for (class_3222 player : method_18456()) {
            if (player != entity) stopTracking(player, entity);
        }
    }

    /** The client learns of the entity first, then the entity and the mod hear of the new watcher. */
    private void startTracking(class_3222 player, class_1297 entity) {
        if (player.field_13987 != null) player.field_13987.startTracking(entity);
        entity.method_5837(player);
        EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
    }

    private static void stopTracking(class_3222 player, class_1297 entity) {
        // Only the client hears of it. Unlike startTracking, and unlike Minecraft with Fabric API,
        // the entity is not told it lost a watcher and EntityTrackingEvents.STOP_TRACKING never
        // fires.
        if (player.field_13987 != null) player.field_13987.stopTracking(entity);
    }

    // ----- ticking -----

    /** tick: world time, then every entity, then END_WORLD_TICK. */
    public void tick() {
        // Minecraft's world tick also runs weather, scheduled block and fluid ticks and chunk
        // work, and none of that happens here.
        tickTime();
        tickEntities();
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    // ----- saving -----

    /** Writes the persistent states, the blocks that were set (with their block entities) and the entities (players aside). */
    public void save() {
        persistentStateManager.save();
        class_2499 blocks = new class_2499();
        for (java.util.Map.Entry<class_2338, class_2680> e : placedBlocks().entrySet()) {
            class_2338 pos = e.getKey();
            class_2680 state = e.getValue();
            class_2487 nbt = new class_2487();
            nbt.method_10569("x", pos.method_10263());
            nbt.method_10569("y", pos.method_10264());
            nbt.method_10569("z", pos.method_10260());
            nbt.method_10582("id", class_7923.field_41175.method_10221(state.method_26204()).toString());
            class_2487 properties = new class_2487();
            state.getEntries().forEach((property, value) -> properties.method_10582(property.toString(), value.toString()));
            nbt.method_10566("Properties", properties);
            class_2586 blockEntity = method_8321(pos);
            if (blockEntity != null) {
                class_2487 data = new class_2487();
                blockEntity.method_11007(data, method_30349());
                nbt.method_10566("BlockEntity", data);
            }
            blocks.add(nbt);
        }
        class_2499 list = new class_2499();
        for (class_1297 entity : getEntityList()) {
            if (entity instanceof class_1657 || entity.method_31481()) continue;
            class_2960 id = class_7923.field_41177.method_10221(entity.getType());
            if (id == null || class_7923.field_41177.method_10223(id) != entity.getType()) continue;
            class_2487 nbt = new class_2487();
            nbt.method_10582("id", id.toString());
            list.add(entity.method_5647(nbt));
        }
        class_2487 root = new class_2487();
        root.method_10566("Blocks", blocks);
        root.method_10566("Entities", list);
        try {
            // All saved blocks and entities go into this one file, whereas Minecraft writes chunks
            // to region files. A failed write is only logged, so the caller is not told.
            class_2507.writeCompressed(root, directory.resolve("world.dat"));
        } catch (IOException e) {
            LOGGER.error("Could not save the entities of {}", directory, e);
        }
    }

    /** Reads back the blocks and entities saved by save (nothing on a new world). */
    public void load() {
        Path file = directory.resolve("world.dat");
        if (!Files.isRegularFile(file)) return;
        try {
            class_2487 root = class_2507.readCompressed(file);
            class_2499 blocks = root.method_10554("Blocks", class_2520.COMPOUND_TYPE);
            for (int i = 0; i < blocks.size(); i++) {
                class_2487 nbt = blocks.method_10602(i);
                class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
                if (id == null || !class_7923.field_41175.method_10250(id)) continue;
                class_2680 state = class_7923.field_41175.method_10223(id).method_9564();
                class_2487 properties = nbt.method_10562("Properties");
                for (class_2769<?> property : state.getEntries().keySet()) {
                    if (properties.method_10545(property.toString())) {
                        state = with(state, property, properties.method_10558(property.toString()));
                    }
                }
                class_2338 pos = new class_2338(nbt.method_10550("x"), nbt.method_10550("y"), nbt.method_10550("z"));
                method_8501(pos, state);
                class_2586 blockEntity = method_8321(pos);
                if (blockEntity != null && nbt.method_10545("BlockEntity")) {
                    blockEntity.method_11014(nbt.method_10562("BlockEntity"), method_30349());
                }
            }
            class_2499 list = root.method_10554("Entities", class_2520.COMPOUND_TYPE);
            for (int i = 0; i < list.size(); i++) {
                class_2487 nbt = list.method_10602(i);
                class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
                if (id == null || !class_7923.field_41177.method_10250(id)) continue;
                class_1297 entity = class_7923.field_41177.method_10223(id).method_5883(this);
                if (entity == null) continue;
                entity.method_5651(nbt);
                method_8649(entity);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load the entities of {}", directory, e);
        }
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        for (T v : property.getValues()) {
            if (v.toString().equals(value)) return state.method_11657(property, v);
        }
        return state;
    }
}
