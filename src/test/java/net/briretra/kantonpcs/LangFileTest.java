/*
 * Scans every Java source under src/main/java for string-literal translation keys and checks each
 * one against the English lang file loaded from the classpath. Missing keys are gathered in a
 * sorted set and compared with an empty set in one assertion, so a single run reports them all.
 */
package net.briretra.kantonpcs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Every translation key the code passes to Text.translatable is in the lang file. */
class LangFileTest {
    /**
     * Only a literal directly after the opening parenthesis is caught: ShinyNotificationUtil
     * passes a variable key to method_43469, so its keys go unchecked here.
     */
    private static final Pattern TRANSLATABLE =
            Pattern.compile("method_434(?:71|69)\\(\\s*\"([^\"]+)\"");

    @Test
    void everyTranslatedKeyIsInTheLangFile() throws IOException {
        JsonObject lang;
        try (Reader in = new InputStreamReader(
                LangFileTest.class.getResourceAsStream("/assets/kantonpcs/lang/en_us.json"), StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(in).getAsJsonObject();
        }
        Set<String> missing = new TreeSet<>();
        List<Path> sources;
        // This is a relative path, so the test must run with the project root as its working
        // directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path source : sources) {
            Matcher m = TRANSLATABLE.matcher(Files.readString(source));
            while (m.find()) {
                String key = m.group(1);
                // a key built from a prefix and a value ("kantonpcs.npc_type." + name) is not a key itself
                if (!key.endsWith(".") && !lang.has(key)) missing.add(key);
            }
        }
        assertEquals(Set.of(), missing);
    }
}
