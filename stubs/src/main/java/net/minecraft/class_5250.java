// Stand-in for Minecraft's MutableText (net.minecraft.text.MutableText), intermediary class_5250.
// Literal or translatable content plus appended siblings and formattings; translatable keys are
// resolved through every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formattings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String string) {
        return new class_5250(string == null ? "null" : string, null, null);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args == null ? new Object[0] : args);
    }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 formatting) {
        formattings.add(formatting);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        sb.append(literal != null ? literal : Language.translate(key, args));
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_5250 other)) return false;
        // Equality compares the list of applied formattings, so applying the same formatting twice
        // makes texts unequal here, whereas Minecraft's MutableText compares the resulting style.
        return Objects.equals(literal, other.literal) && Objects.equals(key, other.key)
                && java.util.Arrays.deepEquals(args, other.args) && siblings.equals(other.siblings)
                && formattings.equals(other.formattings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, siblings, formattings);
    }

    @Override
    public String toString() {
        return getString();
    }

    /** The language table: every assets/<namespace>/lang/en_us.json found on the class path. */
    static final class Language {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
        private static Map<String, String> table;

        /**
         * Keys resolve only against en_us files found on the class path, with no language
         * switching, unlike Minecraft's Language, which follows the selected language and loaded
         * resource packs.
         */
        static String translate(String key, Object[] args) {
            String pattern = table().get(key);
            if (pattern == null) return key;
            StringBuilder out = new StringBuilder();
            Matcher m = ARG.matcher(pattern);
            int next = 0;
            int last = 0;
            while (m.find()) {
                out.append(pattern, last, m.start());
                last = m.end();
                // %d is filled here like %s; Minecraft accepts only %s and %%, and on any other
                // specifier shows the unformatted translation.
                if ("%".equals(m.group(2))) {
                    out.append('%');
                    continue;
                }
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index with no matching argument is skipped here, while Minecraft shows the
                // whole unformatted translation instead.
                if (index >= 0 && index < args.length) {
                    Object arg = args[index];
                    out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
                }
            }
            out.append(pattern.substring(last));
            return out.toString();
        }

        private static Map<String, String> table() {
            if (table == null) {
                Map<String, String> map = new HashMap<>();
                Set<String> seen = new HashSet<>();
                // class path roots that hold an assets folder, as the class loader sees them
                try {
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    if (loader == null) loader = class_5250.class.getClassLoader();
                    for (URL url : Collections.list(loader.getResources("assets"))) {
                        if ("file".equals(url.getProtocol())) {
                            scanDirectory(Path.of(url.toURI()).getParent(), map, seen);
                        } else if ("jar".equals(url.getProtocol())) {
                            String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                            scanJar(Path.of(new URL(file).toURI()), map, seen);
                        }
                    }
                } catch (Exception ignored) {
                    // fall back on the class path entries below
                }
                // and every entry of the class path (jars may lack directory entries)
                for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                    if (entry.isEmpty()) continue;
                    Path p = Path.of(entry);
                    if (Files.isDirectory(p)) scanDirectory(p, map, seen);
                    else if (entry.endsWith(".jar") && Files.isRegularFile(p)) scanJar(p, map, seen);
                }
                table = map;
            }
            return table;
        }

        private static void scanDirectory(Path root, Map<String, String> map, Set<String> seen) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) return;
            try (var dirs = Files.list(assets)) {
                for (Path ns : (Iterable<Path>) dirs::iterator) {
                    Path lang = ns.resolve("lang/en_us.json");
                    if (Files.isRegularFile(lang) && seen.add(lang.toAbsolutePath().normalize().toString())) {
                        try (InputStream in = Files.newInputStream(lang)) {
                            load(in, map);
                        }
                    }
                }
            } catch (Exception ignored) {
                // an unreadable folder contributes no translations
            }
        }

        private static void scanJar(Path jarPath, Map<String, String> map, Set<String> seen) {
            try (JarFile jar = new JarFile(jarPath.toFile())) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    String n = e.getName();
                    if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json") && n.split("/").length == 4
                            && seen.add(jarPath.toAbsolutePath().normalize() + "!" + n)) {
                        try (InputStream in = jar.getInputStream(e)) {
                            load(in, map);
                        }
                    }
                }
            } catch (Exception ignored) {
                // an unreadable jar contributes no translations
            }
        }

        private static void load(InputStream in, Map<String, String> map) {
            JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
