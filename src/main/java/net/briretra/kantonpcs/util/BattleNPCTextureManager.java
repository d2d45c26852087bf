/*
 * Keeps a client-side catalogue of NPC skins from two sources: PNG files in
 * config/kantonpcs/skins, each registered under a kantonpcs:external_skins/<slug> id, and skins
 * offered by the server, which are checked against their SHA-256, cached on disk and registered
 * the same way. Every lookup goes through ensureInitialScan, which runs refreshSkins (rescan plus
 * a server list request) until one scan has succeeded. A local skin with the same id path takes
 * precedence: it blocks server offers and installs and hides the server entry in the listing.
 * Registering a server skin schedules a refresh of an open screen that implements
 * ServerSkinRefreshableScreen. All state lives in static maps without locking.
 */
package net.briretra.kantonpcs.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.network.packet.custom.RequestServerSkinC2SPacket;
import net.briretra.kantonpcs.network.packet.custom.RequestServerSkinListC2SPacket;
import net.briretra.kantonpcs.screen.custom.ServerSkinRefreshableScreen;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Runtime skin manager.
 *
 * - Scans config/kantonpcs/skins/*.png on first use and on refresh
 * - Registers a dynamic texture per file
 * - Caches and registers skins received from the server
 * - Exposes: getAvailableSkins(), findByPath(safePath), getOrLoadSkin(path)
 */
@Environment(EnvType.CLIENT)
public final class BattleNPCTextureManager {

    /**
     * Both folders sit under config/kantonpcs, resolved through skinsDir and serverCacheDir.
     */
    private static final String EXTERNAL_DIR = "skins";
    private static final String SERVER_CACHE_DIR = "skins_cache/server";

    /**
     * Every id path handled here starts with this prefix; the slug is whatever follows it, and
     * isExternalSkinPath rejects server paths without it.
     */
    private static final String DYN_PREFIX = "external_skins/";

    private static final String NAMESPACE = "kantonpcs";

    /**
     * Immutable pair handed to callers; local entries take displayName from the file name without
     * extension, server entries from displayNameFromIdPath.
     */
    @Environment(EnvType.CLIENT)
    public static final class SkinEntry {
        /** Id as used in logic: kantonpcs:external_skins/<safe> */
        public final class_2960 id;
        /** Friendly name for UI */
        public final String displayName;
        public SkinEntry(class_2960 id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }
    }

    /**
     * Mutable state for one local file: lastModified drives reload checks and stays 0 if the time
     * could not be read, and id can change when a slug collision forces a rename.
     */
    @Environment(EnvType.CLIENT)
    private static final class ExternalSkinRecord {
        final Path file;
        long lastModified;
        class_2960 id;
        class_1043 texture;
        ExternalSkinRecord(Path file, long lastModified, class_2960 id, class_1043 texture) {
            this.file = file;
            this.lastModified = lastModified;
            this.id = id;
            this.texture = texture;
        }
    }

    /**
     * sha256 is stored as received, so every comparison against it uses equalsIgnoreCase.
     */
    @Environment(EnvType.CLIENT)
    private static final class ServerSkinRecord {
        final String idPath;
        final String sha256;
        final Path file;
        final class_2960 id;
        class_1043 texture;

        ServerSkinRecord(String idPath, String sha256, Path file, class_2960 id, class_1043 texture) {
            this.idPath = idPath;
            this.sha256 = sha256;
            this.file = file;
            this.id = id;
            this.texture = texture;
        }
    }
    /** id path -> entry  (fast list + lookups) */
    private static final Map<String, SkinEntry> bySafePath = new LinkedHashMap<>();
    /** file -> record (change-detection) */
    private static final Map<Path, ExternalSkinRecord> byFile = new HashMap<>();
    /**
     * Id paths of local files from the last scan; checked so a local file takes precedence over a
     * server skin with the same path.
     */
    private static final Set<String> localSkinPaths = new HashSet<>();
    /**
     * Survives rescans; only clearCache empties it, and rescanOnce merges it back into bySafePath.
     */
    private static final Map<String, ServerSkinRecord> serverSkinsByPath = new HashMap<>();

    /**
     * Set only at the end of a successful rescanOnce, so a scan that throws leaves it false and
     * the next lookup scans again.
     */
    private static boolean didInitialScan = false;
    /**
     * Collapses several server-skin registrations into one scheduled screen refresh.
     */
    private static boolean skinSelectorRefreshQueued = false;

    private BattleNPCTextureManager() {}

    // =========================================================
    // Public API
    // =========================================================

    /** Force a re-scan (e.g., after writing files). */
    public static void refreshSkins() {
        FirstRunBootstrap.ensureDefaults();
        SkinFolderUtil.ensureSkinsDir();

        // If the scan throws, it fails before any map is touched, so the previous catalogue stays;
        // the server list is still requested.
        try {
            rescanOnce();
        } catch (IOException e) {
            KantoNpcs.LOGGER.error("Failed to refresh skins directory", e);
        }

        requestServerSkinList();
    }

    /** Returns entries that can be shown in the GUI. */
    public static List<SkinEntry> getAvailableSkins() {
        ensureInitialScan();
        // Returns a copy so later rescans do not change a list the caller holds; order is local
        // files in scan order, then server skins.
        return new ArrayList<>(bySafePath.values());
    }

    /** Returns the id paths of all available skins. */
    public static List<String> getAvailableSkinNames() {
        return getAvailableSkins().stream().map(e -> e.id.method_12832()).collect(Collectors.toList());
    }

    public static void requestServerSkinList() {
        class_310 client = class_310.method_1551();
        // Sends only when both the client and method_1562() exist, and any failure from send is
        // swallowed so refreshSkins never fails because of networking.
        if (client == null || client.method_1562() == null) {
            return;
        }

        try {
            ClientPlayNetworking.send(new RequestServerSkinListC2SPacket());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Find a skin entry for a given id path, the internal representation used
     * both by GUI and by data (e.g., "external_skins/poke_trainer").
     */
    public static SkinEntry findByPath(String idPath) {
        // A null path returns before any scan; any other path triggers the first scan if none has
        // succeeded.
        if (idPath == null)
            return null;
        ensureInitialScan();
        SkinEntry e = bySafePath.get(idPath);
        return e;
    }

    /**
     * Resolve the texture id for the given logic path.
     * Unknown paths become a kantonpcs id with that path; a missing path
     * falls back to the default NPC texture.
     */
    public static class_2960 getOrLoadSkin(String idPath) {
        SkinEntry entry = findByPath(idPath);
        if (entry != null) {
            return entry.id;
        }

        // An unknown non-blank path is turned into an id anyway, e.g. "external_skins/missing"
        // gives kantonpcs:external_skins/missing although nothing is registered under it.
        if (idPath != null && !idPath.isBlank()) {
            return class_2960.method_60655(NAMESPACE, idPath);
        }

        return class_2960.method_60655(NAMESPACE, "textures/entity/npc/default.png");
    }

    /**
     * Decides whether to ask the server for an offered skin; the request is sent only if the path
     * and hash are well formed, the size fits, no local file owns the path and no matching skin is
     * in memory or in the disk cache.
     */
    public static void handleServerSkinOffer(String idPath, String sha256, int size) {
        if (!isExternalSkinPath(idPath) || !isValidSha256(sha256)) {
            return;
        }
        // Accepts sizes from 1 to 1048576 bytes.
        if (size <= 0 || size > maxServerSkinBytes()) {
            return;
        }

        ensureInitialScan();

        if (hasLocalSkin(idPath)) {
            return;
        }
        // This check can itself register the skin from a verified cache file, in which case no
        // request is sent.
        if (hasServerSkin(idPath, sha256)) {
            return;
        }

        ClientPlayNetworking.send(new RequestServerSkinC2SPacket(idPath, sha256));
    }

    /**
     * Stores and registers skin bytes sent by the server, after the same path, hash, size and
     * local-precedence checks used for offers.
     */
    public static void installServerSkin(String idPath, String sha256, byte[] pngBytes) {
        if (!isExternalSkinPath(idPath) || !isValidSha256(sha256) || pngBytes == null) {
            return;
        }
        if (pngBytes.length <= 0 || pngBytes.length > maxServerSkinBytes()) {
            return;
        }
        ensureInitialScan();

        if (hasLocalSkin(idPath)) {
            return;
        }

        // The hash of the received bytes must equal the announced one; otherwise nothing is
        // written.
        String actualHash = sha256(pngBytes);
        if (!sha256.equalsIgnoreCase(actualHash)) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Rejected server skin {} due to SHA-256 mismatch", idPath);
            return;
        }

        try {
            // The cache file name holds the hash, so a later offer with the same hash finds this
            // file through hasServerSkin.
            Path cache = serverCachePath(idPath, sha256);
            Files.createDirectories(cache.getParent());
            // An existing file with the same name is overwritten; since the name carries the hash,
            // its content is expected to be the same.
            Files.write(cache, pngBytes, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE);
            registerServerSkin(idPath, sha256, cache);
        } catch (Throwable t) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Failed installing server skin {}: {}", idPath, t.toString());
        }
    }

    /** Manual cleanup hook if you want to drop cache (e.g., on disconnect). */
    public static void clearCache() {
        // Textures are closed before the maps are cleared; cached files on disk are kept, so
        // hasServerSkin can reload them after a later offer.
        for (ExternalSkinRecord rec : byFile.values()) {
            tryClose(rec.texture);
        }
        for (ServerSkinRecord rec : serverSkinsByPath.values()) {
            tryClose(rec.texture);
        }
        byFile.clear();
        serverSkinsByPath.clear();
        localSkinPaths.clear();
        bySafePath.clear();
        // Forces the next lookup to run a full rescan and server list request.
        didInitialScan = false;
    }

    // =========================================================
    // Internals
    // =========================================================

    private static void ensureInitialScan() {
        if (!didInitialScan) {
            refreshSkins(); // will set didInitialScan = true
        }
    }

    private static Path skinsDir() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("kantonpcs")
                .resolve(EXTERNAL_DIR);
    }

    private static Path serverCacheDir() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("kantonpcs")
                .resolve(SERVER_CACHE_DIR);
    }

    /**
     * Turns a raw name into a slug, e.g. " My Skin (2)" becomes "my_skin__2_": trimmed, whitespace
     * to underscore, lower case, then every character outside a-z 0-9 / . _ - becomes an
     * underscore.
     */
    private static String slugify(String raw) {
        // allow subfolders (slash) inside safe path, dot for extension normalization,
        // dash/underscore
        String base = raw == null ? "" : raw.trim();
        base = base.replace('\\', '/');
        // convert whitespace to underscores
        base = base.replaceAll("\\s+", "_");
        base = base.toLowerCase(Locale.ROOT);
        // strip unsafe characters
        base = base.replaceAll("[^a-z0-9/._-]", "_");
        // An empty or null input ends up as "skin".
        if (base.isEmpty())
            base = "skin";
        return base;
    }

    private static boolean hasLocalSkin(String idPath) {
        return localSkinPaths.contains(idPath);
    }

    /**
     * True if a skin with this path and hash is already registered, or if the cache file for it
     * exists, passes the size and hash checks again and registers successfully.
     */
    private static boolean hasServerSkin(String idPath, String sha256) {
        ServerSkinRecord rec = serverSkinsByPath.get(idPath);
        if (rec != null && rec.sha256.equalsIgnoreCase(sha256)) {
            return true;
        }

        Path cache = serverCachePath(idPath, sha256);
        if (!Files.isRegularFile(cache)) {
            return false;
        }

        try {
            byte[] bytes = Files.readAllBytes(cache);
            if (bytes.length <= 0 || bytes.length > maxServerSkinBytes()) {
                return false;
            }
            // The cached file is hashed again so a changed or damaged file is not used.
            if (!sha256.equalsIgnoreCase(sha256(bytes))) {
                return false;
            }
        } catch (Throwable ignored) {
            return false;
        }

        // Side effect: a valid cache file is registered here and added to the listing.
        return registerServerSkin(idPath, sha256, cache);
    }

    private static boolean registerServerSkin(String idPath, String sha256, Path file) {
        try {
            // The file size is checked again at registration time against the same 1048576-byte
            // limit.
            if (!Files.isRegularFile(file) || Files.size(file) > maxServerSkinBytes()) {
                return false;
            }

            class_2960 id = class_2960.method_60655(NAMESPACE, idPath);

            class_1043 tex = registerDynamicTexture(id, file);
            if (tex == null) {
                return false;
            }

            // The new record is stored before the old texture is closed, so a lookup never finds a
            // record whose texture is already closed.
            ServerSkinRecord old = serverSkinsByPath.put(idPath,
                    new ServerSkinRecord(idPath, sha256, file, id, tex));
            if (old != null) {
                tryClose(old.texture);
            }

            // Adds or replaces the listing entry directly, so the GUI sees the skin without a
            // rescan.
            bySafePath.put(idPath, new SkinEntry(id, displayNameFromIdPath(idPath)));
            queueSkinSelectorRefresh();
            return true;
        } catch (Throwable t) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Failed registering cached server skin {}: {}", idPath, t.toString());
            return false;
        }
    }

    private static void queueSkinSelectorRefresh() {
        class_310 client = class_310.method_1551();
        // If a refresh is already queued, this registration is covered by it.
        if (client == null || skinSelectorRefreshQueued) {
            return;
        }

        skinSelectorRefreshQueued = true;
        client.execute(() -> {
            // The flag is cleared inside the task, so a registration that happens during or after
            // this refresh queues a new one.
            skinSelectorRefreshQueued = false;
            class_437 currentScreen = client.field_1755;
            if (currentScreen instanceof ServerSkinRefreshableScreen refreshable) {
                try {
                    refreshable.kantonpcs$refreshServerSkinButtons();
                } catch (Throwable t) {
                    KantoNpcs.LOGGER.warn("[KantoNPCs] Failed refreshing skin selector after server skin sync: {}",
                            t.toString());
                }
            }
        });
    }

    /**
     * Accepts only prefixed paths whose slug is non-blank, has no "..", does not start with a
     * slash and uses only a-z 0-9 / . _ -, e.g. "external_skins/red/ace" passes while
     * "external_skins/Red" and "external_skins/../x" fail.
     */
    private static boolean isExternalSkinPath(String idPath) {
        if (idPath == null || idPath.isBlank() || !idPath.startsWith(DYN_PREFIX)) {
            return false;
        }

        String slug = idPath.substring(DYN_PREFIX.length());
        return !slug.isBlank()
                && !slug.contains("..")
                && !slug.startsWith("/")
                && !slug.startsWith("\\")
                && slug.matches("[a-z0-9/._-]+");
    }

    private static boolean isValidSha256(String hash) {
        // Exactly 64 hex digits, in either case.
        return hash != null && hash.matches("(?i)[a-f0-9]{64}");
    }

    private static int maxServerSkinBytes() {
        // 1 MiB, the shared upper bound for offered, received and cached skin sizes.
        return 1024 * 1024;
    }

    /**
     * Builds the cache file name from the hash and slug, e.g. path "external_skins/red/ace" with
     * hash "AB…" gives "ab…_red_ace.png" in the server cache folder.
     */
    private static Path serverCachePath(String idPath, String sha256) {
        String slug = idPath.substring(DYN_PREFIX.length()).replace('/', '_');
        String fileName = sha256.toLowerCase(Locale.ROOT) + "_" + slugify(slug) + ".png";
        return serverCacheDir().resolve(fileName);
    }

    /**
     * Drops the prefix and turns underscores into spaces, e.g. "external_skins/red_ace" shows as
     * "red ace".
     */
    private static String displayNameFromIdPath(String idPath) {
        String slug = idPath.substring(DYN_PREFIX.length());
        return slug.replace('_', ' ');
    }

    private static String sha256(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits, so a SHA-256 result is 64
                // characters.
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            // On failure an empty string is returned, which the callers' hash comparisons treat as
            // a mismatch.
            return "";
        }
    }

    /**
     * Rebuilds the local part of the catalogue: new or changed files are loaded, unchanged ones
     * keep their texture, vanished ones are closed and dropped, and server skins are merged back
     * in unless a local file now owns their path.
     */
    private static void rescanOnce() throws IOException {
        Path dir = skinsDir();
        if (!Files.exists(dir)) {
            Files.createDirectories(dir);
        }

        Set<Path> stillPresent = new HashSet<>();
        Map<String, SkinEntry> freshSafe = new LinkedHashMap<>();
        Set<String> freshLocalPaths = new HashSet<>();

        // The glob accepts names ending in ".png" or ".PNG".
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.{png,PNG}")) {
            // Collision tracking is per scan, so slug suffixes depend on the order the directory
            // stream returns files.
            Set<String> usedSlugs = new HashSet<>();

            for (Path file : stream) {
                if (!Files.isRegularFile(file))
                    continue;
                stillPresent.add(file);

                String fileName = file.getFileName().toString();
                // derive display name (without extension)
                String baseName = fileName.replaceAll("(?i)\\.png$", "");
                // Stays 0 when the time cannot be read; a known file with mtime 0 is then never
                // seen as changed.
                long mtime = 0L;
                try {
                    mtime = Files.getLastModifiedTime(file, LinkOption.NOFOLLOW_LINKS).toMillis();
                } catch (Throwable ignored) {
                }

                ExternalSkinRecord rec = byFile.get(file);
                boolean needsLoad = false;
                if (rec == null) {
                    needsLoad = true;
                } else if (mtime > 0 && mtime != rec.lastModified) {
                    // reload if modified
                    needsLoad = true;
                }

                if (needsLoad) {
                    // e.g. "Poke Trainer.png" gives base name "Poke Trainer" and slug
                    // "poke_trainer".
                    String safe = slugify(baseName);
                    // ensure uniqueness in case two files slug to same
                    String uniqueSafe = safe;
                    int suffix = 2;
                    // Collisions get numbered suffixes: if "poke_trainer" is already used, the
                    // next file becomes "poke_trainer_2", then "poke_trainer_3".
                    while (usedSlugs.contains(uniqueSafe)) {
                        uniqueSafe = safe + "_" + (suffix++);
                    }
                    usedSlugs.add(uniqueSafe);

                    // dynamic id path
                    String idPath = DYN_PREFIX + uniqueSafe;
                    class_2960 id = class_2960.method_60655(NAMESPACE, idPath);

                    class_1043 texture = registerDynamicTexture(id, file);
                    // A new file that fails to load is skipped and not listed; it has no record,
                    // so the next scan tries it again.
                    if (texture == null) {
                        if (rec == null) {
                            continue;
                        }
                        // keep the previous texture until the file decodes again
                    } else {
                        // The old texture is closed only after the new one is registered.
                        if (rec != null) {
                            tryClose(rec.texture);
                        }
                        rec = new ExternalSkinRecord(file, mtime, id, texture);
                        byFile.put(file, rec);
                    }
                } else {
                    // keep the known id unless another file already took its slug
                    String knownSlug = rec.id.method_12832().substring(DYN_PREFIX.length());
                    // e.g. if a newly added file took "ace" earlier in this scan, a known file
                    // keeping "ace" becomes "ace_2".
                    String uniqueSafe = knownSlug;
                    int suffix = 2;
                    while (usedSlugs.contains(uniqueSafe)) {
                        uniqueSafe = knownSlug + "_" + (suffix++);
                    }
                    usedSlugs.add(uniqueSafe);

                    if (!uniqueSafe.equals(knownSlug)) {
                        // re-register the existing texture under the new id
                        class_2960 newId = class_2960.method_60655(NAMESPACE, DYN_PREFIX + uniqueSafe);
                        // The existing texture object is registered under the new id and the
                        // record is pointed at it.
                        class_310.method_1551().method_1531().method_4616(newId, rec.texture);
                        rec.id = newId;
                    }
                }

                // (re)record entry
                freshSafe.put(rec.id.method_12832(), new SkinEntry(rec.id, baseName));
                freshLocalPaths.add(rec.id.method_12832());
            }
        } catch (DirectoryIteratorException ignored) {
            // iteration failed; keep what was scanned so far
        }

        // prune removed files
        Iterator<Map.Entry<Path, ExternalSkinRecord>> it = byFile.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Path, ExternalSkinRecord> e = it.next();
            if (!stillPresent.contains(e.getKey())) {
                tryClose(e.getValue().texture);
                it.remove();
            }
        }

        // replace bySafePath with fresh view
        bySafePath.clear();
        bySafePath.putAll(freshSafe);

        localSkinPaths.clear();
        localSkinPaths.addAll(freshLocalPaths);

        // Server skins are added back only where no local file uses the same path.
        for (ServerSkinRecord serverSkin : serverSkinsByPath.values()) {
            if (!localSkinPaths.contains(serverSkin.idPath)) {
                bySafePath.put(serverSkin.idPath, new SkinEntry(serverSkin.id, displayNameFromIdPath(serverSkin.idPath)));
            }
        }

        didInitialScan = true;
    }

    /**
     * Reads the file through class_1011.method_4309, wraps it in a class_1043 and registers it
     * under id; any failure is logged and returns null, which callers treat as a failed load.
     */
    private static class_1043 registerDynamicTexture(class_2960 id, Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            class_1011 img = class_1011.method_4309(in);
            class_1043 tex = new class_1043(img);
            class_310.method_1551().method_1531().method_4616(id, tex);
            return tex;
        } catch (Throwable t) {
            KantoNpcs.LOGGER.error("Failed to register external skin texture {} from {}", id, file, t);
            return null;
        }
    }

    /**
     * A null texture is ignored, and errors from close are swallowed so cleanup loops keep going.
     */
    private static void tryClose(class_1043 tex) {
        if (tex == null)
            return;
        try {
            tex.close();
        } catch (Throwable ignored) {
        }
    }
}
