package net.briretra.kantonpcs.util;

import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Resolves the kantonpcs config folders and opens dialog and choice files. Every opener returns
 * null instead of throwing when a file is absent or unreadable.
 */
public final class DialogFolderUtil {
    private DialogFolderUtil() {}

    /** Cria as pastas do config/kantonpcs (idempotente). */
    public static void ensureFolders() {
        // Each folder gets its own try, so a failure on dialogs does not stop choices from being
        // created. Errors are swallowed, so callers cannot rely on the folders existing
        // afterwards.
        try { Files.createDirectories(getDialogsConfigFolder()); } catch (Exception ignored) {}
        try { Files.createDirectories(getChoicesConfigFolder()); } catch (Exception ignored) {}
    }

    /** Retorna <config>/kantonpcs/dialogs */
    public static Path getDialogsConfigFolder() {
        return getBaseConfigFolder().resolve("dialogs");
    }

    /** Retorna <config>/kantonpcs/choices */
    public static Path getChoicesConfigFolder() {
        return getBaseConfigFolder().resolve("choices");
    }

    /** Compat: resolve a pasta fixa de diálogos (sempre config/kantonpcs/dialogs). */
    public static Path getDialogsFolder() { return getDialogsConfigFolder(); }

    public static Reader openConfigRaw(String sub, String file) {
        try {
            Path base = getBaseConfigFolder();
            Path p = base.resolve(sub).resolve(file);
            if (Files.exists(p)) {
                return Files.newBufferedReader(p, StandardCharsets.UTF_8);
            }
            // Fallback para dev: troca o segmento .../run/... por .../files/...
            String sep = File.separator;
            String baseStr = base.toAbsolutePath().toString();
            String runSeg = sep + "run" + sep;
            String filesSeg = sep + "files" + sep;
            // Only absolute paths that contain a whole run directory segment use the fallback. For
            // example, /proj/run/config/kantonpcs becomes /proj/files/config/kantonpcs. Every
            // occurrence of the segment is replaced, not just the first.
            if (!baseStr.contains(runSeg)) return null;
            String altStr = baseStr.replace(runSeg, filesSeg);
            if (altStr.equals(baseStr)) return null;
            Path altBase = Paths.get(altStr);
            Path altPath = altBase.resolve(sub).resolve(file);
            if (!Files.exists(altPath)) return null;
            return Files.newBufferedReader(altPath, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Lê o arquivo de arrays de diálogos do config/kantonpcs/dialogs. */
    public static JsonReader openArraysReader(String locale) {
        return openConfigFile("dialogs", getArraysFileName(locale));
    }

    /** Lê o arquivo de arrays de diálogos padrão (bootstrap) dos assets do mod. */
    public static JsonReader openBootstrapArraysReader(String locale) {
        return openAssetsFile("bootstrap/dialogs", getArraysFileName(locale));
    }

    /** Lê o arquivo de escolhas do config/kantonpcs/choices. */
    public static JsonReader openChoicesReader(String locale) {
        return openConfigFile("choices", getChoicesFileName(locale));
    }

    /* ========================= Helpers ========================= */

    private static Path getBaseConfigFolder() {
        return FabricLoader.getInstance().getConfigDir().resolve("kantonpcs");
    }

    private static String getArraysFileName(String locale) {
        String loc = normalize(locale);
        return loc + "_arrays.json";
    }

    private static String getChoicesFileName(String locale) {
        String loc = normalize(locale);
        return loc + "_choices.json";
    }

    /**
     * Same lookup as openConfigRaw, but it reads the whole file into memory and sanitizes it
     * first. The returned JsonReader therefore holds no open file handle.
     */
    private static JsonReader openConfigFile(String sub, String file) {
        try {
            Path base = getBaseConfigFolder();
            Path p = base.resolve(sub).resolve(file);
            if (Files.exists(p)) {
                String text = Files.readString(p, StandardCharsets.UTF_8);
                String sanitized = sanitizeJsonArrays(text);
                return new JsonReader(new StringReader(sanitized));
            }

            // Fallback para dev: troca o segmento .../run/... por .../files/...
            String baseStr = base.toAbsolutePath().toString();
            String sep = File.separator;
            String runSeg   = sep + "run"   + sep;   // separadores corretos por OS
            String filesSeg = sep + "files" + sep;

            if (!baseStr.contains(runSeg)) return null;
            String altStr = baseStr.replace(runSeg, filesSeg);
            if (altStr.equals(baseStr)) return null;

            Path altBase = Paths.get(altStr);

            Path altPath = altBase.resolve(sub).resolve(file);
            if (!Files.exists(altPath)) return null;

            String text = Files.readString(altPath, StandardCharsets.UTF_8);
            String sanitized = sanitizeJsonArrays(text);
            return new JsonReader(new StringReader(sanitized));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a classpath resource under assets/kantonpcs. Lines are rejoined with '\n', so carriage
     * returns are gone before sanitizing, and the stream is closed by the try-with-resources.
     */
    private static JsonReader openAssetsFile(String sub, String file) {
        try {
            String path = "assets/kantonpcs/" + sub + "/" + file;
            InputStream is = DialogFolderUtil.class.getClassLoader().getResourceAsStream(path);
            if (is == null) return null;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) sb.append(line).append('\n');
                String sanitized = sanitizeJsonArrays(sb.toString());
                return new JsonReader(new StringReader(sanitized));
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Maps a locale to lang_region. Null or empty gives en_us, "EN-GB" gives en_gb and "fr" gives
     * fr_us. Any Portuguese locale is forced to br, so "pt-PT" gives pt_br. Lowercasing uses the
     * default Locale.
     */
    private static String normalize(String locale) {
        if (locale == null || locale.isEmpty()) return "en_us";
        String v = locale.toLowerCase().replace('-', '_');
        String[] p = v.split("_");
        String lang = p.length > 0 ? p[0] : "en";
        String reg  = p.length > 1 ? p[1] : "us";
        if (lang.equals("pt")) reg = "br";
        return lang + "_" + reg;
    }

    /**
     * Sanitiza JSON de arrays antes do Gson:
     * - normaliza quebras de linha (CRLF -> LF; remove U+FEFF inicial)
     * - escapa aspas duplas internas curtas em strings (vira aspas curvas)
     * - remove vírgulas penduradas antes de ] ou }
     */
    private static String sanitizeJsonArrays(String text) {
        // Null or empty text becomes an empty JSON array, so callers always get a parseable
        // document.
        if (text == null || text.isEmpty()) return "[]";
        String s = text.replace("\r\n", "\n").replace("\r", "\n");
        if (!s.isEmpty() && s.charAt(0) == '\uFEFF') s = s.substring(1);
        // Remove comma hanging before ] or }
        s = s.replaceAll(",\\s*([}\\]])", "$1");

        // The scan tracks whether it is inside a string. A backslash and the character after it
        // are copied through unchanged.
        StringBuilder out = new StringBuilder(s.length() + 64);
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!inString) {
                if (c == '"') { inString = true; }
                out.append(c);
            } else {
                if (escaped) {
                    out.append(c);
                    escaped = false;
                } else if (c == '\\') {
                    out.append(c);
                    escaped = true;
                } else if (c == '"') {
                    // Look-ahead: if this quote likely closes the current string (because next token looks like ':' ',' ']' '}' or EOL), close normally
                    int j = i + 1;
                    int nextQuote = s.indexOf('"', j);
                    // A quote inside a string ends it unless another quote follows within 24
                    // characters. With no later quote, or one directly adjacent, this quote closes
                    // the string.
                    if (nextQuote <= j || (nextQuote - j) > 24) {
                        // too far away or none -> treat this quote as terminator
                        inString = false;
                        out.append(c);
                    } else {
                        // Count contiguous backslashes immediately before nextQuote
                        int backslashes = 0;
                        for (int k = nextQuote - 1; k >= j && s.charAt(k) == '\\'; k--) backslashes++;
                        boolean nextEscaped = (backslashes % 2) == 1; // odd => escaped later
                        String inner = s.substring(j, nextQuote);
                        boolean innerHasDelimiters = inner.indexOf(',') >= 0 || inner.indexOf(']') >= 0 || inner.indexOf('}') >= 0 || inner.indexOf('{') >= 0 || inner.indexOf(':') >= 0;
                        char after = (nextQuote + 1 < s.length()) ? s.charAt(nextQuote + 1) : '\0';
                        // The pair becomes curly quotes only if all three hold: the enclosed text
                        // has no JSON delimiters, the second quote is unescaped, and the character
                        // after it is not : , ] } or a newline. For example, ["say "hi" now"]
                        // becomes ["say “hi” now"].
                        if (!nextEscaped && !innerHasDelimiters && after != ':' && after != ',' && after != ']' && after != '}' && after != '\n' && after != '\r') {
                            out.append('“');
                            out.append(inner);
                            out.append('”');
                            // Jumping to the second quote keeps the scan inside the original
                            // string, because both inner quotes have been consumed.
                            i = nextQuote; // consume up to the escaped/closing quote (skip it as curly close)
                            continue; // we already replaced it with a curly quote, so don't append original
                        }
                        // Otherwise the quote closes the string normally.
                        inString = false;
                        out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }
}
