/*
 * Indexes the PNG files in the config kantonpcs/skins folder under "external_skins/" ids, each
 * with its SHA-256 and size. It offers those skins to players and sends a file's bytes only when a
 * request names an indexed id and its matching hash. Offers and lookups rebuild the index, at most
 * once every five seconds. Per-player offer history, keyed by id plus hash, suppresses repeat
 * offers until clearPlayer drops it, so a file whose hash changes is offered again.
 */
package net.briretra.kantonpcs.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.network.packet.custom.ServerSkinDataS2CPacket;
import net.briretra.kantonpcs.network.packet.custom.ServerSkinOfferS2CPacket;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class ServerNpcSkinSync {
    /**
     * Caps a skin file at 1 MiB (1,048,576 bytes), both when indexing and when sending, which also
     * keeps sizes within int range.
     */
    public static final int MAX_SKIN_BYTES = 1024 * 1024;

    private static final String EXTERNAL_PREFIX = "external_skins/";
    private static final long RESCAN_COOLDOWN_MS = 5_000L;

    /**
     * Maps id path to file info in directory-stream order, and each rescan replaces it wholesale.
     */
    private static final Map<String, SkinInfo> indexedSkins = new LinkedHashMap<>();
    /**
     * Maps a player UUID to the "idPath:sha256" keys already offered to that player.
     */
    private static final Map<UUID, Set<String>> offeredByPlayer = new HashMap<>();
    private static long lastScanMs = 0L;

    private ServerNpcSkinSync() {}

    public static void offerAvailableSkins(class_3222 player) {
        if (player == null) return;
        try {
            refreshIndexIfNeeded();
        } catch (Throwable t) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Failed scanning server skins for selector: {}", t.toString());
            return;
        }
        for (SkinInfo info : indexedSkins.values()) {
            offerSkinInfo(player, info);
        }
    }

    public static void offerSkin(class_3222 player, class_2960 skin) {
        if (player == null || skin == null) return;
        // Only ids in the kantonpcs namespace whose path passes isExternalSkinPath and is
        // currently indexed get offered.
        if (!"kantonpcs".equals(skin.method_12836())) return;

        String idPath = skin.method_12832();
        if (!isExternalSkinPath(idPath)) return;

        Optional<SkinInfo> infoOpt = getSkinInfo(idPath);
        if (infoOpt.isEmpty()) return;
        SkinInfo info = infoOpt.get();
        offerSkinInfo(player, info);
    }

    private static void offerSkinInfo(class_3222 player, SkinInfo info) {
        if (player == null || info == null) return;

        // Each skin version is offered at most once per player
        String offerKey = info.idPath() + ":" + info.sha256();
        Set<String> sent = offeredByPlayer.computeIfAbsent(player.method_5667(), ignored -> new HashSet<>());
        if (!sent.add(offerKey)) return;

        ServerSkinOfferS2CPacket.send(player, info.idPath(), info.sha256(), info.size());
    }

    public static void sendSkinDataIfValid(class_3222 player, String idPath, String expectedSha256) {
        if (player == null || !isExternalSkinPath(idPath) || !isValidSha256(expectedSha256)) return;

        Optional<SkinInfo> infoOpt = getSkinInfo(idPath);
        if (infoOpt.isEmpty()) return;
        SkinInfo info = infoOpt.get();
        // The request must name the content the index holds; case is ignored, and the index stores
        // lowercase hex.
        if (!info.sha256().equalsIgnoreCase(expectedSha256)) return;
        if (info.size() <= 0 || info.size() > MAX_SKIN_BYTES) return;

        try {
            byte[] bytes = Files.readAllBytes(info.file());
            // The file is reread, so if its size changed since indexing the request is dropped.
            if (bytes.length != info.size() || bytes.length > MAX_SKIN_BYTES) return;
            ServerSkinDataS2CPacket.send(player, info.idPath(), info.sha256(), bytes);
        } catch (IOException e) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Failed sending server skin {} to {}: {}", idPath, player.method_7334().getName(), e.toString());
        }
    }

    public static void clearPlayer(class_3222 player) {
        if (player == null) return;
        // After this, every indexed skin can be offered to this player again.
        offeredByPlayer.remove(player.method_5667());
    }

    public static boolean isExternalSkinPath(String idPath) {
        if (idPath == null || idPath.isBlank()) return false;
        if (!idPath.startsWith(EXTERNAL_PREFIX)) return false;
        // For "external_skins/my_skin" the slug is "my_skin"; it must contain no "..", must not
        // start with a slash or backslash, and may use only a-z, 0-9, '/', '.', '_' and '-'.
        String slug = idPath.substring(EXTERNAL_PREFIX.length());
        return isSafeSlug(slug);
    }

    private static Optional<SkinInfo> getSkinInfo(String idPath) {
        try {
            refreshIndexIfNeeded();
        } catch (Throwable t) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Failed scanning server skins: {}", t.toString());
        }
        return Optional.ofNullable(indexedSkins.get(idPath));
    }

    private static void refreshIndexIfNeeded() throws IOException {
        long now = System.currentTimeMillis();
        // After a scan at time t, calls up to t+4999 ms reuse the index and the first call at
        // t+5000 rescans. lastScanMs is set before scanning, so a failed scan is not retried
        // within the cooldown.
        if (now - lastScanMs < RESCAN_COOLDOWN_MS) return;
        lastScanMs = now;

        Path dir = skinsDir();
        Files.createDirectories(dir);

        Map<String, SkinInfo> fresh = new LinkedHashMap<>();
        Set<String> usedSlugs = new HashSet<>();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path file : stream) {
                if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) continue;
                String fileName = file.getFileName().toString();
                if (!fileName.toLowerCase(Locale.ROOT).endsWith(".png")) continue;

                long size;
                try {
                    size = Files.size(file);
                } catch (IOException ignored) {
                    continue;
                }
                if (size <= 0 || size > MAX_SKIN_BYTES) continue;

                // For example, "My Skin.PNG" gives the base "My Skin", the slug "my_skin" and the
                // id "external_skins/my_skin".
                String baseName = fileName.replaceAll("(?i)\\.png$", "");
                String safe = slugify(baseName);
                // Append a numeric suffix when two file names map to the same slug
                String uniqueSafe = safe;
                int suffix = 2;
                // If "my_skin" is taken, the next file mapping to it becomes "my_skin_2", then
                // "my_skin_3"; the order the stream returns files decides which one keeps the
                // plain slug.
                while (usedSlugs.contains(uniqueSafe)) {
                    uniqueSafe = safe + "_" + suffix++;
                }
                usedSlugs.add(uniqueSafe);

                String idPath = EXTERNAL_PREFIX + uniqueSafe;
                String sha256;
                try {
                    sha256 = sha256(file);
                } catch (Exception e) {
                    KantoNpcs.LOGGER.warn("[KantoNPCs] Failed hashing skin {}: {}", fileName, e.toString());
                    continue;
                }
                // The int cast is exact because size is already bounded by MAX_SKIN_BYTES.
                fresh.put(idPath, new SkinInfo(idPath, file, sha256, (int) size));
            }
        }

        // These lines run only when the whole listing succeeds; an exception from the stream
        // leaves the old index in place.
        indexedSkins.clear();
        indexedSkins.putAll(fresh);
    }

    private static Path skinsDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("skins");
    }

    private static String slugify(String raw) {
        String base = raw == null ? "" : raw.trim();
        base = base.replace('\\', '/');
        base = base.replaceAll("\\s+", "_");
        base = base.toLowerCase(Locale.ROOT);
        // Any other character becomes '_', and an empty result becomes "skin".
        base = base.replaceAll("[^a-z0-9/._-]", "_");
        if (base.isEmpty()) base = "skin";
        return base;
    }

    private static boolean isSafeSlug(String slug) {
        if (slug == null || slug.isBlank()) return false;
        if (slug.contains("..") || slug.startsWith("/") || slug.startsWith("\\")) return false;
        return slug.matches("[a-z0-9/._-]+");
    }

    private static boolean isValidSha256(String hash) {
        return hash != null && hash.matches("(?i)[a-f0-9]{64}");
    }

    private static String sha256(Path file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[8192];
        try (InputStream in = Files.newInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) >= 0) {
                // Reads the file in 8 KiB chunks; each digest byte is then written as two
                // lowercase hex digits, giving the 64 characters that isValidSha256 expects.
                if (read > 0) digest.update(buffer, 0, read);
            }
        }
        byte[] hash = digest.digest();
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) sb.append(String.format(Locale.ROOT, "%02x", b));
        return sb.toString();
    }

    private record SkinInfo(String idPath, Path file, String sha256, int size) {}
}
