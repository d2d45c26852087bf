package net.briretra.kantonpcs.rival.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Stores and retrieves each player's rival starter pick on the server.
 * Data file: world/kantonpcs/rival/starter.json
 *
 * Structure:
 * {
 *   "player-uuid-string": { "key": "GRASS", "speciesId": "bulbasaur" },
 *   ...
 * }
 */
public final class RivalStarterStorage {

    public static final class StarterRecord {
        public String key;       // upper-cased starter key
        public String speciesId; // e.g., "bulbasaur"

        public StarterRecord() {}
        public StarterRecord(String key, String speciesId) {
            this.key = key;
            this.speciesId = speciesId;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, StarterRecord>>(){}.getType();

    private final MinecraftServer server;
    private final Path jsonPath;

    // In-memory cache
    private final Map<String, StarterRecord> data = new HashMap<>();
    private boolean dirty = false;

    private static RivalStarterStorage INSTANCE;

    // ---------------------------
// Lifecycle / Singleton
// ---------------------------

    private RivalStarterStorage(MinecraftServer server) {
        this.server = server;
        Path root = server.method_27050(class_5218.field_24188);
        Path folder = root.resolve("kantonpcs").resolve("rival");
        this.jsonPath = folder.resolve("starter.json");
        try { Files.createDirectories(folder); } catch (IOException ignored) {}
        load(); // read existing from disk (if any)
    }

    public static synchronized RivalStarterStorage get(MinecraftServer server) {
        if (INSTANCE == null || INSTANCE.server != server) {
            INSTANCE = new RivalStarterStorage(server);
        }
        return INSTANCE;
    }

    // ---------------------------
// IO
// ---------------------------

    private void load() {
        try {
            if (!Files.exists(jsonPath)) return;
            try (BufferedReader br = Files.newBufferedReader(jsonPath, StandardCharsets.UTF_8)) {
                Map<String, StarterRecord> m = GSON.fromJson(br, MAP_TYPE);
                if (m != null) {
                    data.clear();
                    data.putAll(m);
                }
            }
        } catch (Exception ignored) {
            // If the file is corrupt, keep a copy of it aside and start empty; we’ll overwrite on next save.
            try {
                Files.copy(jsonPath, jsonPath.resolveSibling("starter.json.corrupt"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignoredCopy) {}
        }
    }

    private void saveIfDirty() {
        if (!dirty) return;
        try (BufferedWriter bw = Files.newBufferedWriter(jsonPath, StandardCharsets.UTF_8)) {
            GSON.toJson(data, MAP_TYPE, bw);
            dirty = false;
        } catch (IOException ignored) {
            // Leave dirty=true so we retry later if needed.
        }
    }

    // ---------------------------
// Public API
// ---------------------------

    public synchronized Optional<StarterRecord> get(class_3222 player) {
        String key = player.method_5667().toString();
        StarterRecord rec = data.get(key);
        return Optional.ofNullable(rec);
    }

    /** Sets the player's starter if not set yet. Returns true if set, false if one already exists. */
    public synchronized boolean setIfEmpty(class_3222 player, String starterKey, String speciesId) {
        String u = player.method_5667().toString();
        if (data.containsKey(u)) return false;
        data.put(u, new StarterRecord(starterKey.toUpperCase(Locale.ROOT), speciesId));
        dirty = true;
        saveIfDirty();
        return true;
    }

    /** Overwrites the player's starter. */
    public synchronized void forceSet(class_3222 player, String starterKey, String speciesId) {
        String u = player.method_5667().toString();
        data.put(u, new StarterRecord(starterKey.toUpperCase(Locale.ROOT), speciesId));
        dirty = true;
        saveIfDirty();
    }

    /** Clears a single player's starter pick. */
    public synchronized void clear(class_3222 player) {
        String u = player.method_5667().toString();
        if (data.remove(u) != null) {
            dirty = true;
            saveIfDirty();
        }
    }

    /** Clears all starter picks. Returns how many entries were removed. */
    public synchronized int clearAll() {
        int n = data.size();
        if (!data.isEmpty()) {
            data.clear();
            dirty = true;
            saveIfDirty();
        }
        return n;
    }

    /** Returns a shallow snapshot (copy) of all records. */
    public synchronized Map<String, StarterRecord> snapshot() {
        return new HashMap<>(data);
    }

    /** Force-write to disk if dirty. */
    public synchronized void flush() {
        saveIfDirty();
    }
}
