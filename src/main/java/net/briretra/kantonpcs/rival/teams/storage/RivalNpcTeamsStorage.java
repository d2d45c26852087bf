/*
 * Keeps, for each server, a map from NPC UUID to three lists of Pokémon entries (fire, water,
 * grass). The map is loaded from a JSON file in the world save on the first get for that server
 * and written back only when flush is called. Callers can change the Teams objects they get back,
 * and those changes are saved by the next flush. Separately, toNbt and fromNbt turn one Teams into
 * a tag structure with Fire, Water and Grass lists and back. Every reader is lenient: malformed
 * entries are skipped and missing fields fall back to "", level 1 or an empty move list.
 */
package net.briretra.kantonpcs.rival.teams.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side storage for rival NPC starter teams.
 *
 * One save file per server, under the world save directory:
 *   - kantonpcs/rival/teams.json
 *
 * The file contains a map of:
 *   npcUuid (string) -> { fire: [...], water: [...], grass: [...] }
 */
public final class RivalNpcTeamsStorage {

    // -------------------- Public data model --------------------

    public static final class PokemonEntry {
        /** Species id. Empty means "not set". */
        public String species = "";

        /**
         * Both readers use 1 when the level is missing or has the wrong type.
         */
        public int level = 1;

        public String gender = "";

        public List<String> moves = new ArrayList<>();
    }

    /**
     * Callers may assign null to any of these lists; deepCopy, writeList and flush's JSON output
     * all accept that.
     */
    public static final class Teams {
        public List<PokemonEntry> fire = new ArrayList<>();
        public List<PokemonEntry> water = new ArrayList<>();
        public List<PokemonEntry> grass = new ArrayList<>();
    }

    // -------------------- Server registry --------------------

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String REL_DIR = "kantonpcs/rival";
    private static final String FILE_NAME = "teams.json";

    /**
     * Weak keys let an entry be dropped once its server object is no longer strongly reachable.
     * WeakHashMap is not thread-safe, which is why get is synchronized.
     */
    private static final Map<MinecraftServer, RivalNpcTeamsStorage> INSTANCES = new WeakHashMap<>();

    /**
     * The first call for a server creates the directory and reads the file; later calls return the
     * cached instance. A failure to create the directory is rethrown as a RuntimeException.
     */
    public static synchronized RivalNpcTeamsStorage get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> new RivalNpcTeamsStorage(resolveFilePath(s)));
    }

    private static Path resolveFilePath(MinecraftServer server) {
        Path root = server.method_27050(class_5218.field_24188);
        Path dir = root.resolve(REL_DIR);
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return dir.resolve(FILE_NAME);
    }

    // -------------------- Instance --------------------

    private final Path filePath;
    /**
     * ConcurrentHashMap rejects null keys and values, so a null npcUuid throws
     * NullPointerException in every accessor, and put stores empty Teams in place of null.
     */
    private final Map<UUID, Teams> data = new ConcurrentHashMap<>();

    private RivalNpcTeamsStorage(Path filePath) {
        this.filePath = filePath;
        readFromDisk();
    }

    /**
     * Returns the live stored object, so edits to it are saved at the next flush without calling
     * put.
     */
    public synchronized Teams getOrCreate(UUID npcUuid) {
        return data.computeIfAbsent(npcUuid, id -> new Teams());
    }

    /**
     * Returns null when nothing is stored for the UUID, unlike getOrCreate.
     */
    public synchronized Teams get(UUID npcUuid) {
        return data.get(npcUuid);
    }

    public synchronized void put(UUID npcUuid, Teams teams) {
        data.put(npcUuid, teams != null ? teams : new Teams());
    }

    /**
     * Makes a deep copy of teams; a null source yields empty teams.
     */
    public static Teams deepCopy(Teams src) {
        Teams out = new Teams();
        if (src == null) return out;

        out.fire = deepCopyList(src.fire);
        out.water = deepCopyList(src.water);
        out.grass = deepCopyList(src.grass);
        return out;
    }

    /**
     * Null entries are dropped and null strings become "". Each copy gets its own moves list, so
     * later edits to one list do not reach the other.
     */
    private static List<PokemonEntry> deepCopyList(List<PokemonEntry> src) {
        List<PokemonEntry> out = new ArrayList<>();
        if (src == null) return out;

        for (PokemonEntry e : src) {
            if (e == null) continue;
            PokemonEntry copy = new PokemonEntry();
            copy.species = e.species == null ? "" : e.species;
            copy.level = e.level;
            copy.gender = e.gender == null ? "" : e.gender;
            copy.moves = e.moves == null ? new ArrayList<>() : new ArrayList<>(e.moves);
            out.add(copy);
        }
        return out;
    }

    // -------------------- NBT --------------------

    public static class_2487 toNbt(Teams teams) {
        class_2487 out = new class_2487();
        // Copying first normalises nulls, and the caller's Teams is never touched.
        Teams safe = deepCopy(teams);
        out.method_10566("Fire", writeList(safe.fire));
        out.method_10566("Water", writeList(safe.water));
        out.method_10566("Grass", writeList(safe.grass));
        return out;
    }

    public static Teams fromNbt(class_2487 nbt) {
        Teams out = new Teams();
        if (nbt == null) return out;

        out.fire = readList(nbt.method_10554("Fire", 10));
        out.water = readList(nbt.method_10554("Water", 10));
        out.grass = readList(nbt.method_10554("Grass", 10));
        return out;
    }

    private static class_2499 writeList(List<PokemonEntry> list) {
        class_2499 out = new class_2499();
        if (list == null) return out;

        for (PokemonEntry e : list) {
            if (e == null) continue;
            class_2487 tag = new class_2487();
            tag.method_10582("Species", e.species == null ? "" : e.species);
            tag.method_10569("Level", e.level);
            tag.method_10582("Gender", e.gender == null ? "" : e.gender);

            class_2499 moves = new class_2499();
            if (e.moves != null) {
                for (String m : e.moves) {
                    if (m == null) continue;
                    moves.add(class_2519.method_23256(m));
                }
            }
            tag.method_10566("Moves", moves);
            out.add(tag);
        }
        return out;
    }

    private static List<PokemonEntry> readList(class_2499 list) {
        List<PokemonEntry> out = new ArrayList<>();
        if (list == null) return out;

        // Any field whose check fails gets its default. For example, a tag holding only Species
        // "x" reads as level 1, gender "" and no moves.
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            PokemonEntry e = new PokemonEntry();
            e.species = tag.method_10573("Species", 8) ? tag.method_10558("Species") : "";
            e.level = tag.method_10573("Level", 99) ? tag.method_10550("Level") : 1;
            e.gender = tag.method_10573("Gender", 8) ? tag.method_10558("Gender") : "";
            e.moves = new ArrayList<>();

            // Moves is read only if this check passes; otherwise the entry keeps an empty list.
            if (tag.method_10573("Moves", 9)) {
                class_2499 moves = tag.method_10554("Moves", 8);
                for (int j = 0; j < moves.size(); j++) e.moves.add(moves.method_10608(j));
            }
            out.add(e);
        }
        return out;
    }

    // -------------------- Persistence --------------------

    public synchronized void flush() {
        try {
            // Writes to teams.json.tmp beside the target, then moves it over the target as one
            // atomic step, so the old file is never left half-written. If the filesystem cannot do
            // an atomic move, Files.move throws an IOException, which is rethrown unchecked.
            Path tmp = filePath.resolveSibling(filePath.getFileName().toString() + ".tmp");
            try (BufferedWriter w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                // UUID keys become strings so they can be JSON object names. Gson writes
                // PokemonEntry by its field names (species, level, gender, moves), which are the
                // keys parseList reads.
                Map<String, Teams> out = new LinkedHashMap<>();
                for (Map.Entry<UUID, Teams> e : data.entrySet()) {
                    out.put(e.getKey().toString(), e.getValue());
                }
                GSON.toJson(out, w);
            }
            Files.move(
                    tmp,
                    filePath,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
            );
        } catch (IOException e) {
            throw new RuntimeException("Failed to write rival teams: " + filePath, e);
        }
    }

    private void readFromDisk() {
        // With no file the map starts empty, and the first flush creates the file.
        if (!Files.exists(filePath)) return;

        try {
            try (BufferedReader r = Files.newBufferedReader(filePath, StandardCharsets.UTF_8)) {
                @SuppressWarnings("rawtypes")
                Map raw = GSON.fromJson(r, Map.class);
                if (raw == null) return;

                for (Object o : raw.entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                    // A key that is not a valid UUID, or a value that is not an object, skips only
                    // that entry; the rest still load.
                    try {
                        UUID id = UUID.fromString(String.valueOf(entry.getKey()));
                        Teams t = parseTeams(entry.getValue());
                        if (id != null && t != null) {
                            data.put(id, t);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to read rival teams: " + filePath, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Teams parseTeams(Object obj) {
        // Returning null makes readFromDisk skip this NPC.
        if (!(obj instanceof Map<?, ?> m)) return null;

        Teams t = new Teams();
        t.fire = parseList(m.get("fire"));
        t.water = parseList(m.get("water"));
        t.grass = parseList(m.get("grass"));
        return t;
    }

    @SuppressWarnings("unchecked")
    private static List<PokemonEntry> parseList(Object obj) {
        List<PokemonEntry> out = new ArrayList<>();
        // A missing or non-array value gives an empty list. Elements that are not objects are
        // skipped, and so are moves that are not strings.
        if (!(obj instanceof List<?> list)) return out;

        for (Object o : list) {
            if (!(o instanceof Map<?, ?> em)) continue;

            PokemonEntry e = new PokemonEntry();
            Object sp = em.get("species");
            Object lv = em.get("level");
            Object gd = em.get("gender");
            Object mv = em.get("moves");

            e.species = (sp instanceof String s) ? s : "";
            // intValue truncates, so 12.0 becomes 12 and 7.9 becomes 7.
            e.level = (lv instanceof Number n) ? n.intValue() : 1;
            e.gender = (gd instanceof String s2) ? s2 : "";

            e.moves = new ArrayList<>();
            if (mv instanceof List<?> ml) {
                for (Object mm : ml) {
                    if (mm instanceof String ss) e.moves.add(ss);
                }
            }
            out.add(e);
        }
        return out;
    }
}
