package net.briretra.kantonpcs.dialog;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player locale, kept in memory in a concurrent map keyed by UUID.
 */
public final class PlayerLanguageStorage {
    private static final Map<UUID, String> LANGS = new ConcurrentHashMap<>();

    private PlayerLanguageStorage() {}

    /**
     * Only "en" and "pt" survive: "pt" always becomes "pt_br", and "en" keeps its region or gets
     * "us". "EN-gb" gives "en_gb", and "fr_FR" gives "en_us".
     */
    public static String normalizeLocale(String locale) {
        if (locale == null || locale.isEmpty()) return "en_us";  // padrão inglês
        String v = locale.toLowerCase(Locale.ROOT).replace('-', '_');
        String[] parts = v.split("_");
        String lang = parts.length > 0 ? parts[0] : "en";
        String region = parts.length > 1 ? parts[1] : "";

        // Somente permite "en" e "pt", todo o resto vira "en"
        if (lang.equals("pt")) {
            region = "br";  // Português do Brasil
        } else if (lang.equals("en")) {
            // Se não houver região, use "us" como padrão
            region = region.isEmpty() ? "us" : region;
        } else {
            return "en_us";  // Qualquer outro idioma retorna inglês
        }

        return lang + "_" + region;  // Retorna no formato "en_us" ou "pt_br"
    }

    /**
     * ConcurrentHashMap rejects a null playerId.
     */
    public static void setLanguage(UUID playerId, String locale) {
        LANGS.put(playerId, normalizeLocale(locale));
    }

    /**
     * Players never set read as "en_us".
     */
    public static String getLanguage(UUID playerId) {
        String v = LANGS.get(playerId);
        return v == null ? "en_us" : v;
    }

    public static String getOrDefault(String localeCandidate) {
        return normalizeLocale(localeCandidate);
    }
}
