/*
 * Builds merged JSON readers for localized dialog "arrays" and "choices" data, and finds the
 * config folder they come from. Each open method normalizes the locale, then reads the en_us file
 * and the locale file, first from bundled classpath assets and then from the config folder. These
 * are overlaid key by key at the top level, so later sources replace earlier ones. Parsing
 * tolerates trailing commas, a top-level array of objects is flattened into one object, and
 * missing or unreadable files add nothing instead of failing.
 */
package net.briretra.kantonpcs.dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import net.briretra.kantonpcs.KantoNpcs;
import net.fabricmc.loader.api.FabricLoader;

public final class DialogFolderUtil {
    private DialogFolderUtil() {}

    /**
     * Returns the first candidate that already exists as a directory, checked in array order, and
     * skips the last one when the working directory has no parent. If none exists, the Fabric
     * config path is created and returned, but creation errors are swallowed, so that path may
     * still be absent.
     */
    private static Path pickConfigDir() {
        Path[] opts = new Path[] {
                Paths.get("run","config","kantonpcs","dialogs"),
                FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("dialogs"),
                FabricLoader.getInstance().getGameDir().resolve("config").resolve("kantonpcs").resolve("dialogs"),
                Paths.get("config","kantonpcs","dialogs"),
                (Paths.get("").toAbsolutePath().getParent()==null?null:
                        Paths.get("").toAbsolutePath().getParent().resolve("run").resolve("config").resolve("kantonpcs").resolve("dialogs"))
        };
        for (Path p : opts) {
            try { if (p != null && Files.isDirectory(p)) return p; } catch (Exception ignored) {}
        }
        Path fallback = FabricLoader.getInstance().getConfigDir().resolve("kantonpcs").resolve("dialogs");
        try { Files.createDirectories(fallback); } catch (Exception ignored) {}
        return fallback;
    }

    /**
     * Probes the candidates again on every call instead of caching, so each config file lookup
     * repeats the filesystem checks.
     */
    public static Path getDialogsConfigFolder() {
        return pickConfigDir();
    }

    public static void ensureFolders() {
        try { Files.createDirectories(getDialogsConfigFolder()); } catch (Exception ignored) {}
    }

    /**
     * Only English and Portuguese survive: any "pt" locale becomes pt_br whatever its region,
     * English keeps its region or gets "us", and every other language maps to en_us. For example
     * "pt-PT" gives "pt_br", "EN" gives "en_us", "en-GB" gives "en_gb", and "de_DE" gives "en_us".
     */
    public static String normalizeLocale(String locale) {
        if (locale == null || locale.isEmpty()) return "en_us";
        String v = locale.toLowerCase(Locale.ROOT).replace('-', '_');
        String[] parts = v.split("_");
        String lang = parts.length > 0 ? parts[0] : "en";
        String region = parts.length > 1 ? parts[1] : "";
        if (lang.equals("pt")) {
            region = "br";
        } else if (!lang.equals("en")) {
            return "en_us";
        } else {
            region = region.isEmpty() ? "us" : region;
        }
        return lang + "_" + region;
    }

    private static String arraysName(String loc) { return loc + "_arrays.json"; }
    private static String arraysAltName(String loc) { return loc + "_arrys.json"; } // aceita typo

    /**
     * Precedence from highest to lowest is config locale, config en_us, asset locale, asset en_us,
     * so keys absent from the locale file fall through to en_us values. For en_us itself the same
     * file is merged twice with no effect.
     */
    public static JsonReader openArraysReader(String locale) {
        String loc = normalizeLocale(locale);
        String primary = arraysName(loc);
        String fallback = arraysName("en_us");

        JsonObject merged = new JsonObject();

        JsonObject assetFallback = readAssetJson(fallback);
        JsonObject assetPrimary  = readAssetJson(primary);
        merge(merged, assetFallback);
        merge(merged, assetPrimary);

        JsonObject configFallback = readConfigJson(fallback);
        JsonObject configPrimary  = readConfigJson(primary);
        merge(merged, configFallback);
        merge(merged, configPrimary);

        Reader reader = merged.size() == 0
                ? new StringReader("[]")
                : new StringReader(merged.toString());
        return new JsonReader(reader);
    }

    public static JsonReader openChoicesReader(String locale) {
        String loc = normalizeLocale(locale);
        String primary = loc + "_choices.json";
        String fallback = "en_us_choices.json";

        JsonObject merged = new JsonObject();

        JsonObject assetFallback = readAssetJson(fallback);
        JsonObject assetPrimary  = readAssetJson(primary);
        merge(merged, assetFallback);
        merge(merged, assetPrimary);

        JsonObject configFallback = readConfigJson(fallback);
        JsonObject configPrimary  = readConfigJson(primary);
        merge(merged, configFallback);
        merge(merged, configPrimary);

        Reader reader = merged.size() == 0
                ? new StringReader("{}")
                : new StringReader(merged.toString());
        return new JsonReader(reader);
    }

    /**
     * For a name ending in "_arrays.json", an alternate "_arrys.json" name is tried second, e.g.
     * "pt_br_arrays.json" then "pt_br_arrys.json". A file that fails to read or to parse is
     * skipped, and with no usable file an empty object is returned.
     */
    private static JsonObject readConfigJson(String filename) {
        Path base = getDialogsConfigFolder();
        String altName = filename.endsWith("_arrays.json")
                ? arraysAltName(filename.substring(0, filename.indexOf("_arrays.json")))
                : null;
        Path p1 = base.resolve(filename);
        Path p2 = altName == null ? null : base.resolve(altName);

        for (Path p : new Path[]{p1, p2}) {
            if (p == null) continue;
            try {
                if (!Files.exists(p)) continue;
                String text = Files.readString(p, StandardCharsets.UTF_8);
                JsonElement el = tryParseLenient(text);
                if (el == null) continue;
                KantoNpcs.LOGGER.info("[Dialogs] Using CONFIG " + p.toAbsolutePath());
                return toObject(el);
            } catch (Exception ignored) {}
        }
        return new JsonObject();
    }

    /**
     * Tries the three classpath locations in order and returns the first that parses; a resource
     * that is present but unparseable does not stop the search.
     */
    private static JsonObject readAssetJson(String filename) {
        String[] paths = {
                "/assets/kantonpcs/dialogs/" + filename,
                "/assets/kantonpcs/bootstrap/dialogs/" + filename,
                "/assets/kantonpcs/bootstrap/" + filename
        };
        for (String path : paths) {
            try (InputStream is = DialogFolderUtil.class.getResourceAsStream(path)) {
                if (is == null) continue;
                try (Reader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    JsonElement el = tryParseLenient(readAll(r));
                    if (el == null) continue;
                    return toObject(el);
                }
            } catch (Exception ignored) {}
        }
        return new JsonObject();
    }

    private static String readAll(Reader r) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = r.read(buf)) != -1) sb.append(buf, 0, n);
        return sb.toString();
    }

    /**
     * After a first parse failure, commas followed only by whitespace before a closing brace or
     * bracket are removed and parsing is retried, so "[1, 2,]" becomes "[1, 2]"; null means both
     * attempts failed.
     */
    private static JsonElement tryParseLenient(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (Throwable t1) {
            try {
                String cleaned = text.replaceAll(",\\s*([}\\]])", "$1");
                return JsonParser.parseString(cleaned);
            } catch (Throwable t2) {
                return null;
            }
        }
    }

    /**
     * An array is flattened by copying each key of every object element into one object, so later
     * elements overwrite earlier keys and non-object elements are ignored; keys named "answers" in
     * any letter case are dropped. For example [{"a":1},{"a":2,"Answers":{}}] yields {"a":2}.
     * Primitives and JSON null give an empty object.
     */
    private static JsonObject toObject(JsonElement el) {
        if (el == null || el.isJsonNull()) return new JsonObject();
        if (el.isJsonObject()) return el.getAsJsonObject();
        if (el.isJsonArray()) {
            JsonObject obj = new JsonObject();
            JsonArray arr = el.getAsJsonArray();
            for (JsonElement e : arr) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                    String k = en.getKey();
                    if ("answers".equalsIgnoreCase(k)) continue;
                    obj.add(k, en.getValue());
                }
            }
            return obj;
        }
        return new JsonObject();
    }

    /**
     * A key in source replaces the whole value in target; nested objects are not merged.
     */
    private static void merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            target.add(k, v);
        }
    }
}
