package net.briretra.kantonpcs.desc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Utility class for managing NPC description JSON files per locale.
 *
 * Files are stored in the KantonPCS configuration folder as:
 *   martnpc_desc_<locale>.json
 * Example: martnpc_desc_en_us.json, martnpc_desc_pt_br.json
 */
public final class DescriptionFolderUtil {
    /**
     * Static-only utility; not meant to be instantiated.
     */
    private DescriptionFolderUtil() {}

    /**
     * Assigned once in the static block below; every path this class hands out resolves against
     * it.
     */
    private static Path BASE_DESCRIPTIONS;

    static {
        Path base = FabricLoader.getInstance().getConfigDir()
                .resolve("kantonpcs");
        BASE_DESCRIPTIONS = base.resolve("descriptions");
        // Runs before the migration so Files.move below always has an existing target directory.
        ensureFolders();

        // Migration: if a nested folder
        //   <config>/kantonpcs/kantonpcs/descriptions/*
        // exists, move its files up to the correct folder.
        try {
            Path wrong = base.resolve("kantonpcs").resolve("descriptions");
            if (Files.exists(wrong)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(wrong)) {
                    for (Path p : ds) {
                        Path target = BASE_DESCRIPTIONS.resolve(p.getFileName().toString());
                        // A file already in the correct folder wins, and the nested copy stays
                        // put. That leaves the nested folder non-empty, so its delete below fails
                        // quietly.
                        if (!Files.exists(target)) {
                            Files.move(p, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                // Try to clean up wrong nested folder (best-effort)
                try { Files.deleteIfExists(wrong); } catch (Exception ignored) {}
                // deleteIfExists throws on a non-empty directory, so the intermediate folder is
                // removed only when nothing else is left in it.
                try { Files.deleteIfExists(base.resolve("kantonpcs")); } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    public static Path getDescriptionsFolder() {
        return BASE_DESCRIPTIONS;
    }

    /**
     * Failures are swallowed, so callers can still find the folder missing afterwards.
     */
    public static void ensureFolders() {
        try {
            Files.createDirectories(BASE_DESCRIPTIONS);
        } catch (Exception ignored) {}
    }

    /**
     * Opens a Reader for the description json matching the provided language/locale code.
     * Server/client agnostic.
     *   - If a file exists in the config directory matching the locale, uses it.
     *   - Otherwise, falls back to the bundled asset: /assets/kantonpcs/descriptions/<file>
     * Only tries the specific locale; no fallback to English.
     */
    public static BufferedReader openReader(String locale) throws IOException {
        String loc = normalizeLocale(locale);
        String filename = "martnpc_desc_" + loc + ".json";
        Path file = BASE_DESCRIPTIONS.resolve(filename);

        // A config file fully replaces the bundled asset of the same locale here; the two are
        // never merged.
        if (Files.exists(file)) {
            return Files.newBufferedReader(file, StandardCharsets.UTF_8);
        }

        // No local file: attempt bundled asset
        return openBundledReader(loc);
    }

    /**
     * Opens a Reader for the bundled description json of the given language/locale.
     * Throws an IOException if no bundled asset exists for it.
     */
    public static BufferedReader openBundledReader(String locale) throws IOException {
        String loc = normalizeLocale(locale);
        String filename = "martnpc_desc_" + loc + ".json";
        // The leading slash makes the lookup start at the classpath root rather than at this
        // class's package.
        InputStream is = DescriptionFolderUtil.class.getResourceAsStream("/assets/kantonpcs/descriptions/" + filename);
        if (is == null) throw new IOException("Bundled descriptions json not found for locale: " + loc);
        return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
    }

    /**
     * Returns the file path for the description json matching the given language/locale code.
     */
    public static Path getConfigFile(String locale) {
        String loc = normalizeLocale(locale);
        String filename = "martnpc_desc_" + loc + ".json";
        return BASE_DESCRIPTIONS.resolve(filename);
    }

    /**
     * Normalizes locale codes to a canonical lowercase form. Defaults to en_us.
     * Only supports exact locale codes, no fallbacks.
     */
    private static String normalizeLocale(String in) {
        // Example: "pt-BR" becomes "pt_br", and null or blank becomes "en_us". Any other code
        // passes through, so "de_de" looks for martnpc_desc_de_de.json.
        if (in == null || in.isBlank()) return "en_us";
        String s = in.toLowerCase(Locale.ROOT);
        // Convert dash to underscore for consistency (pt-BR -> pt_br)
        s = s.replace('-', '_');
        // No fallbacks - use exact locale code
        return s;
    }
}
