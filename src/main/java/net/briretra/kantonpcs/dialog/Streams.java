/*
 * Package-private helper that parses a JsonReader into a Gson JsonElement tree through
 * JsonParser.parseReader.
 */
package net.briretra.kantonpcs.dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

final class Streams {
    private Streams() {}
    static JsonElement parse(JsonReader reader) {
        return JsonParser.parseReader(reader);
    }
}
