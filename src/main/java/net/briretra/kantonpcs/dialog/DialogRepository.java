/*
 * Resolves the start, end and post line lists for a dialog id and locale from JSON opened through
 * DialogFolderUtil, and keeps one parsed map per locale in CACHE. loadForLocale reads a bootstrap
 * source and then a config source, and putMerged lets config entries override bootstrap ones. A
 * document is either an array of single-id objects, each with an optional "answers" block, or one
 * object keyed by id; the answers main, yes and no fill start, end and post. When the parsed map
 * has no non-blank lines for an id, a regex scan of the raw "<locale>_arrays.json" under "dialogs"
 * serves as a fallback. Locales are normalized to lang_region form.
 */
package net.briretra.kantonpcs.dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DialogRepository {

    private DialogRepository() {
    }

    // cache por locale: npc_id -> segments
    private static final Map<String, Map<String, ResolvedDialogSegments>> CACHE = new HashMap<>();


    /**
     * Returns the cached entry, or else the raw fallback, or else the en_us dialog, or else empty;
     * never returns null. Each locale map is built once and not reloaded here, so later file edits
     * show up only through getFresh or the raw fallback.
     */
    public static ResolvedDialogSegments get(String id, String locale) {
        // A null or empty id returns empty at once, without loading the cache or any file.
        if (id == null || id.isEmpty()) return ResolvedDialogSegments.empty();
        String loc = normalize(locale);
        // The first call for a locale stores whatever loadForLocale returns, even an empty map,
        // because that method swallows all read and parse errors.
        Map<String, ResolvedDialogSegments> map = CACHE.computeIfAbsent(loc, DialogRepository::loadForLocale);
        ResolvedDialogSegments seg = map.get(id);
        // An entry whose three lists are all blank is treated as missing, so the raw-file fallback
        // is tried next.
        if (seg != null && !allBlank(seg)) return seg;
        ResolvedDialogSegments cfg = readFromConfigRaw(id, loc);
        if (cfg != null && !allBlank(cfg)) return cfg;
        // The recursion stops after one step because "en_us" normalizes to itself; for example,
        // get("x", "pt-BR") gives loc "pt_br", and a miss there calls get("x", "en_us").
        if (!"en_us".equals(loc)) return get(id, "en_us");

        return ResolvedDialogSegments.empty();
    }


    /**
     * Re-reads both sources on every call and never reads or writes CACHE; unlike get, it has no
     * en_us fallback, so a miss returns empty.
     */
    public static ResolvedDialogSegments getFresh(String id, String locale) {
        if (id == null || id.isEmpty()) return ResolvedDialogSegments.empty();
        String loc = normalize(locale);
        try {
            // carrega direto dos arquivos, sem usar o cache
            Map<String, ResolvedDialogSegments> map = loadForLocale(loc);
            ResolvedDialogSegments seg = map.get(id);
            if (seg != null && !allBlank(seg)) return seg;
        } catch (Throwable ignored) {
        }

        ResolvedDialogSegments cfg = readFromConfigRaw(id, loc);
        if (cfg != null && !allBlank(cfg)) return cfg;
        return ResolvedDialogSegments.empty();
    }


    /**
     * Uses the same lookup as get but without the en_us step, so an id defined only in English
     * reports false for "pt_br".
     */
    public static boolean has(String id, String locale) {
        if (id == null || id.isEmpty()) return false;
        String loc = normalize(locale);
        Map<String, ResolvedDialogSegments> map = CACHE.computeIfAbsent(loc, DialogRepository::loadForLocale);
        ResolvedDialogSegments seg = map.get(id);
        if (seg != null && !allBlank(seg)) return true;
        ResolvedDialogSegments cfg = readFromConfigRaw(id, loc);
        return cfg != null && !allBlank(cfg);
    }

    /**
     * Each reader is opened in its own try, so a failure to open the bootstrap source does not
     * stop the config source from loading; a null reader is later skipped by merge.
     */
    private static Map<String, ResolvedDialogSegments> loadForLocale(String locale) {
        String loc = normalize(locale);
        Map<String, ResolvedDialogSegments> out = new HashMap<>();

        JsonReader boot = null;
        JsonReader cfg = null;
        try {
            boot = net.briretra.kantonpcs.util.DialogFolderUtil.openBootstrapArraysReader(loc);
        } catch (Throwable ignored) {
        }
        try {
            cfg = net.briretra.kantonpcs.util.DialogFolderUtil.openArraysReader(loc);
        } catch (Throwable ignored) {
        }

        // Bootstrap is merged before config, which lets putMerged's rules give config the last
        // word; try-with-resources skips null resources when it closes them.
        try (JsonReader bootReader = boot; JsonReader cfgReader = cfg) {
            merge(out, bootReader, false);
            merge(out, cfgReader, true);
        } catch (IOException ignored) {
        }

        return out;
    }

    private static void merge(Map<String, ResolvedDialogSegments> out, JsonReader reader, boolean isConfig) {
        if (reader == null) return;
        // Any error, including malformed JSON, is swallowed here; entries already put into out
        // before the failure stay there.
        try {
            // Lenient mode lets Gson accept non-strict JSON such as comments or unquoted names.
            reader.setLenient(true);
            JsonElement root = JsonParser.parseReader(reader);
            if (root == null || root.isJsonNull()) return;

            // An array root holds objects, each carrying one id; an object root maps ids directly
            // to values; any other root adds nothing.
            if (root.isJsonArray()) {
                JsonArray arr = root.getAsJsonArray();
                for (JsonElement el : arr) {
                    if (!el.isJsonObject()) continue;
                    JsonObject obj = el.getAsJsonObject();
                    processObj(out, obj, isConfig);
                }
            } else if (root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    String id = e.getKey();
                    // The object-keyed shape has no per-entry "answers" block, so parseSegments
                    // gets null for it.
                    ResolvedDialogSegments seg = parseSegments(e.getValue(), null);
                    putMerged(out, id, seg, isConfig);
                }
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * The id is the first key, in the object's key order, that is not "answers" in any case; any
     * later keys are ignored, so {"answers":{...},"guard":[...]} yields the id "guard".
     */
    private static void processObj(Map<String, ResolvedDialogSegments> out, JsonObject obj, boolean isConfig) {

        String id = null;
        JsonElement idVal = null;
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            if (!"answers".equalsIgnoreCase(e.getKey())) {
                id = e.getKey();
                idVal = e.getValue();
                break;
            }
        }
        if (id == null) return;
        // Unlike the id scan, this lookup matches "answers" exactly, and it is used only when the
        // value is a JSON object.
        JsonObject answers = obj.has("answers") && obj.get("answers").isJsonObject()
                ? obj.getAsJsonObject("answers") : null;
        ResolvedDialogSegments seg = parseSegments(idVal, answers);
        putMerged(out, id, seg, isConfig);
    }


    /**
     * An array becomes start; an object with any of start, end or post, in any case, fills those
     * lists; an object with none of them uses its "lines" as start; anything else gives three
     * empty lists.
     */
    private static ResolvedDialogSegments parseSegments(JsonElement idValue, JsonObject answers) {
        List<String> start;
        List<String> end = Collections.emptyList();
        List<String> post = Collections.emptyList();

        if (idValue != null && idValue.isJsonArray()) {
            start = toList(idValue);
        } else if (idValue != null && idValue.isJsonObject()) {
            JsonObject v = idValue.getAsJsonObject();
            JsonElement s = findCaseInsensitive(v, "start");
            JsonElement e = findCaseInsensitive(v, "end");
            JsonElement p = findCaseInsensitive(v, "post");

            // The presence of any one of the three keys selects the segmented form, and missing
            // keys become empty lists through toList(null).
            if (s != null || e != null || p != null) {
                start = toList(s);
                end = toList(e);
                post = toList(p);
            } else {
                JsonElement lines = findCaseInsensitive(v, "lines");
                start = toList(lines);
            }
        } else {
            start = Collections.emptyList();
        }

        // main fills start only when start is blank, while yes and no, when given as an array or
        // object, replace end and post; for example,
        // {"greet":{"end":["a"]},"answers":{"yes":["b"]}} ends with end ["b"].
        if (answers != null) {
            // main -> start (apenas se vazio)
            JsonElement mainEl = findCaseInsensitive(answers, "main");
            if (isBlankList(start) && mainEl != null) {
                if (mainEl.isJsonArray()) start = toList(mainEl);
                else if (mainEl.isJsonObject()) start = toList(readNext(mainEl.getAsJsonObject()));
            }
            // yes -> end
            JsonElement yesEl = findCaseInsensitive(answers, "yes");
            if (yesEl != null) {
                if (yesEl.isJsonArray()) end = toList(yesEl);
                else if (yesEl.isJsonObject()) end = toList(readNext(yesEl.getAsJsonObject()));
            }
            // no -> post
            JsonElement noEl = findCaseInsensitive(answers, "no");
            if (noEl != null) {
                if (noEl.isJsonArray()) post = toList(noEl);
                else if (noEl.isJsonObject()) post = toList(readNext(noEl.getAsJsonObject()));
            }

        }
        return new ResolvedDialogSegments(start, end, post);
    }

    // Extrai linhas/próximo diálogo de um objeto de resposta
    private static JsonElement readNext(JsonObject obj) {
        if (obj == null) return null;
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            String k = e.getKey();
            if ("lines".equalsIgnoreCase(k)) return e.getValue();
            if ("nextdialog".equalsIgnoreCase(k)) return e.getValue();
            if ("nextDialog".equalsIgnoreCase(k)) return e.getValue();
            if ("next_dialog".equalsIgnoreCase(k)) return e.getValue();
            if ("dialog".equalsIgnoreCase(k)) return e.getValue();
        }
        return null;
    }


    /**
     * Merge rules: a new id is stored when it has content or when it comes from config. For an
     * existing id, config replaces it when the new entry has content or both are blank, and
     * bootstrap replaces it only when the current entry is blank and the new one is not. Within
     * the config source, a later non-blank duplicate therefore overwrites an earlier one.
     */
    private static void putMerged(Map<String, ResolvedDialogSegments> out, String id,
                                  ResolvedDialogSegments seg, boolean isConfig) {
        boolean newBlank = isBlankList(seg.start()) && isBlankList(seg.end()) && isBlankList(seg.post());
        ResolvedDialogSegments cur = out.get(id);
        if (cur == null) {
            if (!newBlank || isConfig) out.put(id, seg);
            return;
        }
        boolean curBlank = isBlankList(cur.start()) && isBlankList(cur.end()) && isBlankList(cur.post());
        if (isConfig) {
            // Config sobrepõe se tiver conteúdo, ou se ambos vazios.
            if (!newBlank || curBlank) out.put(id, seg);
        } else {
            // Bootstrap só preenche se atual estiver vazio e novo não.
            if (!newBlank && curBlank) out.put(id, seg);
        }
    }

    /**
     * A list counts as blank when it is null or empty, or when every element is null or only
     * whitespace; for example, [" ", null] is blank.
     */
    private static boolean isBlankList(List<String> list) {
        if (list == null || list.isEmpty()) return true;
        for (String s : list) if (s != null && !s.trim().isEmpty()) return false;
        return true;
    }

    private static boolean allBlank(ResolvedDialogSegments seg) {
        return isBlankList(seg.start()) && isBlankList(seg.end()) && isBlankList(seg.post());
    }

    /**
     * Array elements that are primitives become their string value, nested arrays and objects
     * become their JSON text, and JSON nulls are dropped; a primitive gives a one-element list.
     */
    private static List<String> toList(JsonElement el) {
        if (el == null || el.isJsonNull()) return Collections.emptyList();
        if (el.isJsonArray()) {
            JsonArray arr = el.getAsJsonArray();
            List<String> r = new ArrayList<>(arr.size());
            for (JsonElement x : arr) if (x != null && !x.isJsonNull()) r.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
            return r;
        }
        if (el.isJsonPrimitive()) {
            String s = el.getAsString();
            return s == null ? Collections.emptyList() : Arrays.asList(s);
        }
        if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            // se tiver "lines", use-o
            JsonElement lines = findCaseInsensitive(o, "lines");
            // Only an array-valued "lines" is used; a "lines" holding a string gives an empty
            // list.
            if (lines != null && lines.isJsonArray()) return toList(lines.getAsJsonArray());
        }
        return Collections.emptyList();
    }

    /**
     * Tries the exact key first, then the first key in key order that matches ignoring case.
     */
    private static JsonElement findCaseInsensitive(JsonObject obj, String key) {
        if (obj == null) return null;
        if (obj.has(key)) return obj.get(key);
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        }
        return null;
    }


    // Leitura de reserva: busca o id no arquivo bruto via regex
    private static ResolvedDialogSegments readFromConfigRaw(String id, String locale) {
        // The whole file is read into memory with each line ending in '\n'; Pattern.quote makes
        // any regex characters in the id match literally.
        Reader r = null;
        try {
            r = net.briretra.kantonpcs.util.DialogFolderUtil.openConfigRaw("dialogs", locale + "_arrays.json");
        } catch (Throwable ignored) {}
        if (r == null) return null;
        try (BufferedReader br = new BufferedReader(r)) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) sb.append(line).append('\n');
            String text = sb.toString();

            String quotedId = Pattern.quote("\"" + id + "\"");
            // The non-greedy match captures text up to the first ']' after the id, and each quoted
            // run becomes a start line; for example, "npc": ["Hi", "Bye"] gives start [Hi, Bye].
            Pattern arrayPat = Pattern.compile(quotedId + "\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL);
            Matcher ma = arrayPat.matcher(text);
            if (ma.find()) {
                String inner = ma.group(1);
                List<String> start = readStringArray(inner);
                if (!isBlankList(start)) {
                    return new ResolvedDialogSegments(start, Collections.emptyList(), Collections.emptyList());
                }
            }

            // The object form is tried only when the array form gives nothing non-blank; its inner
            // text ends at the first '}' after the id.
            Pattern objPat = Pattern.compile(quotedId + "\\s*:\\s*\\{(.*?)\\}", Pattern.DOTALL);
            Matcher mo = objPat.matcher(text);
            if (mo.find()) {
                String inner = mo.group(1);
                List<String> s = readFieldArray(inner, "start");
                List<String> e = readFieldArray(inner, "end");
                List<String> p = readFieldArray(inner, "post");
                // "pos" is accepted as another field name when "post" gives nothing.
                if (isBlankList(p)) p = readFieldArray(inner, "pos");
                if (!isBlankList(s) || !isBlankList(e) || !isBlankList(p)) {
                    return new ResolvedDialogSegments(s, e, p);
                }
            }

        } catch (Throwable ignored) {
        }
        // Null rather than empty tells callers there is no usable entry, which covers a missing
        // file and any read error.
        return null;
    }

    private static List<String> readStringArray(String inner) {
        List<String> out = new ArrayList<>();
        // Collects the text between each pair of double quotes in order, with no JSON unescaping.
        Matcher m = Pattern.compile("\"(.*?)\"", Pattern.DOTALL).matcher(inner);
        while (m.find()) {
            String s = m.group(1);
            if (s != null) out.add(s);
        }
        return out;
    }

    private static List<String> readFieldArray(String innerObj, String field) {
        // The field name is matched literally and case-sensitively, unlike the case-insensitive
        // lookups on the parsed path.
        Pattern p = Pattern.compile("\"" + Pattern.quote(field) + "\"\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL);
        Matcher m = p.matcher(innerObj);
        if (!m.find()) return Collections.emptyList();
        return readStringArray(m.group(1));
    }

    /**
     * Lowercases, turns '-' into '_', and keeps the first two parts, with "us" as the default
     * region and "pt" always mapped to "br"; "PT-pt" gives "pt_br", "de" gives "de_us" and
     * "en-GB-x" gives "en_gb".
     */
    private static String normalize(String locale) {
        if (locale == null || locale.isEmpty()) return "en_us";
        String v = locale.toLowerCase(Locale.ROOT).replace('-', '_');
        String[] p = v.split("_");
        String lang = p.length > 0 ? p[0] : "en";
        String reg  = p.length > 1 ? p[1] : "us";
        if (lang.equals("pt")) reg = "br";
        return lang + "_" + reg;
    }
}
