/*
 * Loads per-language dialog tables from JSON files in the Fabric config folder and caches them in
 * a static map keyed by lowercase language code. Lookups use the player's stored language, load
 * its table on first use, and fall back to en_us. The stored value is read as a plain string, a
 * battle dialog map, or a dialog with answers. reloadDialogs empties the cache so the files are
 * read again.
 */
package net.briretra.kantonpcs.dialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public class DialogProvider {
    private static final Gson GSON = new Gson();
    private static final String DEFAULT_LANGUAGE = "en_us";
    private static final Map<String, Map<String, Object>> dialogsByLang = new HashMap<>();

    /**
     * A language is cached only after its file parses, so a missing file or a parse failure leaves
     * no entry and the file is checked again on every later lookup. The file must hold a JSON
     * array of objects, whose keys are merged into one map with later objects overriding earlier
     * ones.
     */
    public static void loadDialogsForLanguage(MinecraftServer server, String langCode) {
        langCode = langCode.toLowerCase();
        if (dialogsByLang.containsKey(langCode)) return;

        File dialogsFile = FabricLoader.getInstance().getConfigDir()
                .resolve("kantonpcs").resolve("dialogs")
                .resolve(langCode + ".json").toFile();

        if (!dialogsFile.exists()) {
            dialogsFile.getParentFile().mkdirs();
            return;
        }

        try (FileReader reader = new FileReader(dialogsFile)) {
            List<Map<String, Object>> rawList = GSON.fromJson(reader, new TypeToken<List<Map<String, Object>>>(){}.getType());
            Map<String, Object> dialogMap = new HashMap<>();
            for (Map<String, Object> entry : rawList) {
                dialogMap.putAll(entry);
            }
            dialogsByLang.put(langCode, dialogMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null language is treated as en_us, and a language that could not be loaded yields an empty
     * map.
     */
    private static Map<String, Object> getLangDialogs(MinecraftServer server, String langCode) {
        if (langCode == null) langCode = DEFAULT_LANGUAGE;
        loadDialogsForLanguage(server, langCode);
        return dialogsByLang.getOrDefault(langCode.toLowerCase(), Collections.emptyMap());
    }

    /**
     * Looks in the player's language first and, if the id is absent there, in en_us.
     */
    private static Object getRawDialog(MinecraftServer server, UUID playerUUID, String id) {
        String langCode = PlayerLanguageStorage.getLanguage(playerUUID);
        if (langCode == null) langCode = DEFAULT_LANGUAGE;
        Object obj = getLangDialogs(server, langCode).get(id);
        if (obj == null) obj = getLangDialogs(server, DEFAULT_LANGUAGE).get(id);
        return obj;
    }

    public static String getSimpleDialog(MinecraftServer server, UUID playerUUID, String id) {
        Object obj = getRawDialog(server, playerUUID, id);
        return obj instanceof String ? (String) obj : "[Missing or invalid dialog: " + id + "]";
    }

    /**
     * Missing start, end or post keys become empty strings; only a non-map value or an absent
     * entry gives the bracketed placeholders.
     */
    public static BattleDialog getBattleDialog(MinecraftServer server, UUID playerUUID, String id) {
        Object obj = getRawDialog(server, playerUUID, id);
        if (obj instanceof Map<?, ?> map) {
            try {
                String start = Objects.toString(map.get("start"), "");
                String end = Objects.toString(map.get("end"), "");
                String post = Objects.toString(map.get("post"), "");
                return new BattleDialog(start, end, post);
            } catch (Exception ignored) {}
        }
        return new BattleDialog("[Missing start]", "[Missing end]", "[Missing post]");
    }

    /**
     * The table that contains the id is used, the player's language first and then en_us, and
     * "answers" is read from that table's top level rather than from the dialog entry. Null is
     * returned when neither table has the id, when the text is not a string, or when answers is
     * not a map.
     */
    public static DialogWithAnswers getDialogWithAnswers(MinecraftServer server, UUID playerUUID, String id) {
        Map<String, Object> dialogMap = getLangDialogs(server, PlayerLanguageStorage.getLanguage(playerUUID));
        if (dialogMap == null || !dialogMap.containsKey(id)) {
            dialogMap = getLangDialogs(server, DEFAULT_LANGUAGE);
            if (dialogMap == null || !dialogMap.containsKey(id)) return null;
        }

        Object dialogTextObj = dialogMap.get(id);
        Object answersObj = dialogMap.get("answers");

        if (!(dialogTextObj instanceof String dialogText) || !(answersObj instanceof Map<?, ?> rawAnswers)) {
            return null;
        }

        Map<String, Answer> answers = new HashMap<>();
        for (Map.Entry<?, ?> entry : rawAnswers.entrySet()) {
            String key = entry.getKey().toString();
            // Answers whose value is not a map are skipped, and a missing nextDialog becomes an
            // empty string.
            if (entry.getValue() instanceof Map<?, ?> valueMap) {
                String nextDialog = Objects.toString(valueMap.get("nextDialog"), "");
                answers.put(key, new Answer(nextDialog));
            }
        }
        return new DialogWithAnswers(dialogText, answers);
    }

    /**
     * Only en_us is loaded at once; other languages load again on their next lookup.
     */
    public static void reloadDialogs(MinecraftServer server) {
        dialogsByLang.clear();
        loadDialogsForLanguage(server, DEFAULT_LANGUAGE);
    }
}
