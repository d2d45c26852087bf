/*
 * Builds, per locale, a map from dialog ID to ResolvedDialogChoice by merging bundled JSON assets
 * and then files from the dialogs config folder, so a config entry replaces an asset entry with
 * the same ID. get and has read through a cache filled once per normalized locale and never
 * cleared; getFresh rebuilds the map on each call and leaves the cache alone. Every source is
 * parsed leniently, and a missing or malformed source is skipped silently, so bad input means
 * fewer entries, not an exception.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DialogChoiceRepository {

    private DialogChoiceRepository() {}

    // Normalized locale -> map(dialogId -> choice)
    private static final Map<String, Map<String, ResolvedDialogChoice>> CACHE = new HashMap<>();

    /**
     * Get choice segments for a dialog ID, preferring locale-specific file and falling back to en_us.
     */
    public static ResolvedDialogChoice get(String id, String locale) {
        // A null or empty ID skips loading entirely and returns a choice with four empty lists.
        if (id == null || id.isEmpty()) return new ResolvedDialogChoice(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        String loc = normalize(locale);
        // The first call for a locale loads and caches its map; later file edits are not seen
        // here, and getFresh results are not written back.
        Map<String, ResolvedDialogChoice> map = CACHE.computeIfAbsent(loc, DialogChoiceRepository::loadLocale);
        ResolvedDialogChoice seg = map.get(id);
        // A missing ID and an entry whose four lists are all blank are treated alike.
        if (isEmpty(seg)) {
            // Return empty choice - no fallback
            return new ResolvedDialogChoice(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        }
        return seg;
    }

    /** Unconditionally reloads the choice on the current thread and returns the up-to-date data (bypasses the cache). */
    public static ResolvedDialogChoice getFresh(String id, String locale) {
        if (id == null || id.isEmpty()) return ResolvedDialogChoice.empty();
        String loc = normalize(locale);
        // Throwable is caught so any failure while building the map ends in
        // ResolvedDialogChoice.empty() instead of propagating.
        try {
            Map<String, ResolvedDialogChoice> map = loadLocale(loc);
            ResolvedDialogChoice seg = map.get(id);

            if(!isEmpty(seg)) {
                return seg;
            }
        } catch (Throwable ignored) {}
        return ResolvedDialogChoice.empty();
    }

    /** True if a non-empty choice exists for the given dialog ID in the locale (with en_us fallback). */
    public static boolean has(String id, String locale) {
        if (id == null || id.isEmpty()) return false;
        String loc = normalize(locale);
        // Shares the cache with get, so has returns true exactly when get would return a non-empty
        // choice.
        Map<String, ResolvedDialogChoice> map = CACHE.computeIfAbsent(loc, DialogChoiceRepository::loadLocale);
        ResolvedDialogChoice seg = map.get(id);
        return !isEmpty(seg);
    }

    // ===== Internals =====
    private static Map<String, ResolvedDialogChoice> loadLocale(String locale) {
        // Each source puts whole entries, so a later source replaces an earlier one's entry for
        // the same ID outright rather than merging its lists; the final order is asset arrays,
        // asset choices, config arrays, config choices.
        Map<String, ResolvedDialogChoice> out = new HashMap<>();
        // PRIORIDADE 1: Carregar do mod (assets/kantonpcs/dialogs)
        // 1) Merge assets arrays (answers-only), locale then en_us
        try (JsonReader ja = openAssetsArraysReader(locale)) {
            // JsonParser reads the whole document before any put, so a syntax error in one source
            // adds nothing from it and loading continues with the next.
            mergeArraysAnswers(out, ja);
        } catch (Throwable ignored) {}

        // 2) Merge assets choices (simple mapping), locale then en_us
        try (JsonReader jb = openAssetsChoicesReader(locale)) {
            mergeChoices(out, jb);
        } catch (Throwable ignored) {}
        
        // PRIORIDADE 2: Arquivos customizados da config (podem sobrescrever o mod)
        // 3) Carregar arquivos da config DEPOIS do mod, para que tenham prioridade na sobrescrita
        try (JsonReader jc = openArraysReader(locale)) {
            mergeArraysAnswers(out, jc);
        } catch (Throwable ignored) {}
        
        try (JsonReader jd = openChoicesReader(locale)) {
            mergeChoices(out, jd);
        } catch (Throwable ignored) {}
        
        return out;
    }

    /**
     * A null return is tolerated: try-with-resources skips closing a null resource and
     * mergeArraysAnswers returns early on null.
     */
    private static JsonReader openArraysReader(String locale) {
        return net.briretra.kantonpcs.util.DialogFolderUtil.openArraysReader(locale);
    }
    
    private static JsonReader openChoicesReader(String locale) {
        // Load choices JSON from config (<locale>_choices.json)
        String loc = normalize(locale);
        Path dir = net.briretra.kantonpcs.util.DialogFolderUtil.getDialogsConfigFolder();
        Path p = dir.resolve(loc + "_choices.json");
        // Only one config file is read, the locale's own or else en_us_choices.json; for pt_br
        // with only the English file present, its entries replace same-ID Portuguese asset
        // entries. With neither file, "{}" is parsed and nothing merges.
        Reader r = null;
        try {
            if (Files.exists(p)) {
                r = Files.newBufferedReader(p, StandardCharsets.UTF_8);
            } else {
                Path fb = dir.resolve("en_us_choices.json");
                if (Files.exists(fb)) r = Files.newBufferedReader(fb, StandardCharsets.UTF_8);
            }
        } catch (Throwable ignored) {}
        if (r == null) r = new StringReader("{}");
        JsonReader jr = new JsonReader(r);
        jr.setLenient(true);
        return jr;
    }

    /**
     * Reads a single asset, the locale's arrays file if bundled or else the en_us one, never both;
     * with neither, an empty array is parsed and adds nothing.
     */
    private static JsonReader openAssetsArraysReader(String locale) {
        String loc = normalize(locale);
        Reader r = openAsset("/assets/kantonpcs/dialogs/" + loc + "_arrays.json");
        if (r == null) r = openAsset("/assets/kantonpcs/dialogs/en_us_arrays.json");
        if (r == null) r = new StringReader("[]");
        JsonReader jr = new JsonReader(r); jr.setLenient(true); return jr;
    }
    /**
     * Same selection as the arrays reader, with an empty object when neither choices asset exists.
     */
    private static JsonReader openAssetsChoicesReader(String locale) {
        String loc = normalize(locale);
        Reader r = openAsset("/assets/kantonpcs/dialogs/" + loc + "_choices.json");
        if (r == null) r = openAsset("/assets/kantonpcs/dialogs/en_us_choices.json");
        if (r == null) r = new StringReader("{}");
        JsonReader jr = new JsonReader(r); jr.setLenient(true); return jr;
    }

    /**
     * Returns null instead of throwing when the resource is absent, which lets callers chain
     * fallbacks with plain null checks.
     */
    private static Reader openAsset(String path) {
        try {
            InputStream is = DialogChoiceRepository.class.getResourceAsStream(path);
            if (is == null) return null;
            return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (Throwable t) { return null; }
    }

    /**
     * Expects a top-level object mapping each ID to an object whose main, yes, no and cancel
     * values may each be a string, an array, or an object with a "lines" array.
     */
    private static void mergeChoices(Map<String, ResolvedDialogChoice> out, JsonReader r) {
        if (r == null) return;
        JsonElement root = JsonParser.parseReader(r);
        if (root == null || root.isJsonNull() || !root.isJsonObject()) return;
        JsonObject obj = root.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            String id = e.getKey();
            if (!e.getValue().isJsonObject()) continue;
            JsonObject answers = e.getValue().getAsJsonObject();
            List<String> main = toList(answers.get("main"));
            // obj.get(id) is the same object as answers here, so the fallback yields lines only if
            // that node has its own "lines" array.
            if (isBlankList(main)) {
                // fallback: take the lines from the id node itself
                List<String> top = toList(obj.get(id));
                if (!isBlankList(top)) main = top;
            }
            List<String> yes = toList(answers.get("yes"));
            List<String> no = toList(answers.get("no"));
            List<String> cancel = toList(answers.get("cancel"));
            // Entries with all four lists blank are not put, so they cannot wipe out an entry from
            // an earlier source.
            if (!isBlankList(main) || !isBlankList(yes) || !isBlankList(no) || !isBlankList(cancel)) {
                out.put(id, new ResolvedDialogChoice(main, yes, no, cancel));
            }
        }
    }

    /**
     * Accepts either an array of objects, each holding an ID key beside an "answers" object, or an
     * object mapping each ID to a node with "answers"; yes, no and cancel come from the
     * next-dialog field inside each branch.
     */
    private static void mergeArraysAnswers(Map<String, ResolvedDialogChoice> out, JsonReader r) {
        if (r == null) return;
        JsonElement root = JsonParser.parseReader(r);
        if (root == null || root.isJsonNull()) return;
        if (root.isJsonArray()) {
            JsonArray arr = root.getAsJsonArray();
            for (JsonElement el : arr) {
                if (!el.isJsonObject()) continue;
                JsonObject obj = el.getAsJsonObject();
                String id = null;
                // The ID is the first key other than "answers" in the object's insertion order;
                // for {"greet":["Hi"],"answers":{...}} the ID is greet.
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    String k = e.getKey();
                    if (!("answers".equalsIgnoreCase(k))) { id = k; break; }
                }
                if (id == null) continue;
                if (!obj.has("answers") || !obj.get("answers").isJsonObject()) continue;
                JsonObject answers = obj.getAsJsonObject("answers");
                List<String> main = toList(answers.get("main"));
                if (isBlankList(main)) {
                    // In the array form the ID key's own value, such as ["Hi"], supplies main when
                    // answers.main is blank.
                    List<String> top = toList(obj.get(id));
                    if (!isBlankList(top)) main = top;
                }
                // A branch given as a plain string or array yields nothing, because readNext only
                // looks inside objects.
                List<String> yes = toList(readNext(answers, "yes"));
                List<String> no = toList(readNext(answers, "no"));
                List<String> cancel = toList(readNext(answers, "cancel"));
                if (!isBlankList(main) || !isBlankList(yes) || !isBlankList(no) || !isBlankList(cancel)) {
                    out.put(id, new ResolvedDialogChoice(main, yes, no, cancel));
                }
            }
        } else if (root.isJsonObject()) {
            JsonObject obj = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                String id = e.getKey();
                if (!e.getValue().isJsonObject()) continue;
                JsonObject node = e.getValue().getAsJsonObject();
                if (!node.has("answers") || !node.get("answers").isJsonObject()) continue;
                JsonObject answers = node.getAsJsonObject("answers");
                List<String> main = toList(answers.get("main"));
                if (isBlankList(main)) {
                    // Here obj.get(id) is the node holding "answers", so main falls back only to
                    // that node's "lines" array.
                    List<String> top = toList(obj.get(id));
                    if (!isBlankList(top)) main = top;
                }
                List<String> yes = toList(readNext(answers, "yes"));
                List<String> no = toList(readNext(answers, "no"));
                List<String> cancel = toList(readNext(answers, "cancel"));
                if (!isBlankList(main) || !isBlankList(yes) || !isBlankList(no) || !isBlankList(cancel)) {
                    out.put(id, new ResolvedDialogChoice(main, yes, no, cancel));
                }
            }
        }
    }

    /**
     * Keys are tried in a fixed order and the first present wins; a branch holding both nextdialog
     * and dialog returns nextdialog.
     */
    private static JsonElement readNext(JsonObject answers, String key) {
        if (answers == null) return null;
        JsonElement branch = answers.get(key);
        if (branch != null && branch.isJsonObject()) {
            JsonObject b = branch.getAsJsonObject();
            if (b.has("nextdialog")) return b.get("nextdialog");
            if (b.has("nextDialog")) return b.get("nextDialog");
            if (b.has("next_dialog")) return b.get("next_dialog");
            if (b.has("dialog")) return b.get("dialog");
        }
        return null;
    }

    /**
     * Array items that are not primitives are kept as their JSON text, so {"a":1} becomes that
     * string; JSON nulls are dropped, and objects without a "lines" array or any other shape give
     * an empty list.
     */
    private static List<String> toList(JsonElement el) {
        if (el == null || el.isJsonNull()) return Collections.emptyList();
        if (el.isJsonArray()) {
            List<String> r = new ArrayList<>();
            for (JsonElement x : el.getAsJsonArray()) {
                if (x.isJsonNull()) continue;
                r.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
            }
            return r;
        }
        if (el.isJsonPrimitive()) {
            String s = el.getAsString();
            if (s == null) return Collections.emptyList();
            return Arrays.asList(s);
        }
        if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            JsonElement lines = o.get("lines");
            if (lines != null && lines.isJsonArray()) {
                List<String> r = new ArrayList<>();
                for (JsonElement x : lines.getAsJsonArray()) {
                    if (x.isJsonNull()) continue;
                    r.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
                }
                return r;
            }
        }
        return Collections.emptyList();
    }

    private static boolean isEmpty(ResolvedDialogChoice seg) {
        if (seg == null) return true;
        return isBlankList(seg.main()) && isBlankList(seg.yes()) && isBlankList(seg.no()) && isBlankList(seg.cancel());
    }

    /**
     * A list counts as blank when null, empty, or holding only null and whitespace strings; ["", "
     * "] is blank.
     */
    private static boolean isBlankList(List<String> list) {
        if (list == null || list.isEmpty()) return true;
        for (String s : list) {
            if (s != null && !s.trim().isEmpty()) return false;
        }
        return true;
    }

    /**
     * Reduces any locale to en_us, en_<region> or pt_br: pt_PT and pt both become pt_br, en
     * becomes en_us, en-GB becomes en_gb, and de_DE becomes en_us. Only the first two underscore
     * parts count.
     */
    private static String normalize(String locale) {
        if (locale == null || locale.isEmpty()) return "en_us";
        String v = locale.toLowerCase(Locale.ROOT).replace('-', '_');
        String[] parts = v.split("_");
        String lang = parts.length > 0 ? parts[0] : "en";
        String region = parts.length > 1 ? parts[1] : "";
        if (lang.equals("pt")) {
            region = "br"; // special case for Portuguese
        } else if (lang.equals("en")) {
            region = region.isEmpty() ? "us" : region; // special case for English
        } else {
            return "en_us"; // Default to English for other languages
        }
        return lang + "_" + region;
    }
}
