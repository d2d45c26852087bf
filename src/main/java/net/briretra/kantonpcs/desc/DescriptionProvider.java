package net.briretra.kantonpcs.desc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides localization for NPC descriptions stored under desc.* keys.
 * Server/client safe: without a MinecraftClient, descriptions are resolved in en_us.
 * On the client, resolves names using current client language (with fallback to en_us).
 */
public final class DescriptionProvider {

    private DescriptionProvider() {}

    private static final Gson GSON = new Gson();
    /**
     * TypeToken keeps the generic type, so Gson builds a Map<String, String> instead of a raw map.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    // Cache: normalized locale -> map(key -> description)
    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    /**
     * Client-aware resolver. If the string begins with "desc.", resolves using current client locale.
     * On dedicated server (no MinecraftClient), resolves using en_us.
     */
    public static String resolveClient(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (!s.startsWith("desc.")) {
            return normalizeForUi(s); // allow raw text to be displayed as-is (with line-break fixes)
        }
        // Try client-only
        String locale = "en_us";
        try {
            // The client class is resolved only when this line runs, so this class still loads on
            // a dedicated server, where the failure leaves the locale at en_us.
            String lang = net.minecraft.class_310.method_1551().method_1526().method_4669();
            if (lang != null && !lang.isBlank()) locale = lang;
        } catch (Throwable ignored) {
            // Running on a dedicated server: fall back to en_us
        }
        return resolve(s, locale);
    }

    /**
     * Generic resolver. If keyOrText doesn't start with "desc.", returns it normalized for the UI.
     * Otherwise tries to find a description in {@code locale}, falling back to en_us.
     */
    public static String resolve(String keyOrText, String locale) {
        if (keyOrText == null) return "";
        String k = keyOrText.trim();

        if (!k.startsWith("desc.")) return normalizeForUi(k);

        // Try requested locale
        Map<String, String> current = getMapFor(locale);
        String v = find(current, k);
        if (v != null) return normalizeForUi(v);

        // Fallback to en_us
        if (!"en_us".equalsIgnoreCase(locale)) {
            Map<String, String> en = getMapFor("en_us");
            v = find(en, k);
            if (v != null) return normalizeForUi(v);
        }

        // Final fallback: if not found anywhere, return raw text as-is (it will still be normalized)
        return normalizeForUi(keyOrText);
    }

    private static String find(Map<String, String> map, String keyRaw) {
        if (map == null) return null;
        // Keys are stored lowercased by load, so the lookup lowercases too. The second try drops
        // underscores, spaces and dashes, so "desc.Old-Man" finds "desc.old_man" through
        // "desc.oldman".
        String k = keyRaw.toLowerCase(Locale.ROOT);
        String v = map.get(k);
        // An empty value counts as missing, so the next fallback still gets a chance.
        if (v != null && !v.isEmpty()) return v;
        String k2 = k.replace("_", "").replace(" ", "").replace("-", "");
        v = map.get(k2);
        if (v != null && !v.isEmpty()) return v;
        return null;
    }

    private static Map<String, String> getMapFor(String locale) {
        // Only lowercased, not dash-converted, so "pt-BR" and "pt_br" read the same files but hold
        // separate cache entries. Entries are loaded once and never evicted, so later file edits
        // are not seen.
        String loc = (locale == null || locale.isBlank()) ? "en_us" : locale.toLowerCase(Locale.ROOT);
        return CACHE.computeIfAbsent(loc, DescriptionProvider::load);
    }

    private static Map<String, String> load(String locale) {
        try {
            // First, load bundled base descriptions for the locale (packaged in mod, read-only)
            Map<String, String> merged = new HashMap<>();
            try (Reader r = DescriptionFolderUtil.openBundledReader(locale)) {
                Map<String, String> bundled = GSON.fromJson(r, MAP_TYPE);
                // Bundled values go in first and config values are laid over them with putAll.
                // Config therefore overrides per key, and keys missing from config keep their
                // bundled text.
                if (bundled != null) merged.putAll(bundled);
            } catch (Exception ignored) {}

            // Then, overlay config overrides if a matching config file exists
            try {
                Path cfg = DescriptionFolderUtil.getConfigFile(locale);
                if (Files.exists(cfg)) {
                    try (Reader r = Files.newBufferedReader(cfg, StandardCharsets.UTF_8)) {
                        Map<String, String> cfgMap = GSON.fromJson(r, MAP_TYPE);
                        if (cfgMap != null) merged.putAll(cfgMap);
                    }
                }
            } catch (Exception ignored) {}

            // Normalize lookup keys (lowercase, plus a stripped version for robustness)
            Map<String, String> out = new HashMap<>();
            for (Map.Entry<String, String> e : merged.entrySet()) {
                String k = e.getKey();
                String v = e.getValue();
                if (k == null) continue;
                String key = k.toLowerCase(Locale.ROOT);
                out.put(key, v);
                // Only desc.* keys get the stripped alias. Two keys that differ only by _, space
                // or - share one alias, and HashMap iteration order decides which value it gets.
                if (key.startsWith("desc.")) {
                    String stripped = key.replace("_", "").replace(" ", "").replace("-", "");
                    out.put(stripped, v);
                }
            }
            return out;
        } catch (Exception e) {
            // The empty map is cached like any other, so this locale stays empty for the cache's
            // lifetime.
            return new HashMap<>();
        }
    }

    /**
     * Normalize description/choice text for UI rendering:
     *  - Fix both literal (\n, \r\n, \r) and actual newline variants
     *  - Collapse 3+ newlines into a single paragraph break
     *  - Collapse single newlines into spaces for paragraph flow
     *  - Trim leading/trailing whitespace, remove stray BOM/zero-width/NBSP
     *  - Collapse repeated spaces
     */
    private static String normalizeForUi(String s) {
        if (s == null) return "";
        String x = s;
        // Remove BOM and zero-width characters often present in JSON
        x = x.replace("\uFEFF", "")
             .replace("\u200B", "").replace("\u200C", "").replace("\u200D", "")
             .replace('\u00A0', ' ');

        // Unify literal and actual newline sequences to actual "\n"
        x = x.replace("\\r\\n", "\n").replace("\\r", "\n").replace("\\n", "\n");
        x = x.replace("\r\n", "\n").replace("\r", "\n");

        // Collapse 3+ newlines -> one paragraph break, and collapse single newlines to spaces
        x = x.replaceAll("\n{3,}", "\n\n");
        // The lookarounds ensure only a lone newline becomes a space; a newline next to another
        // one survives.
        x = x.replaceAll("(?<!\n)\n(?!\n)", " ");

        // Collapse duplicate spaces and trim
        x = x.replaceAll(" {2,}", " ").trim();
        return x;
    }
}
