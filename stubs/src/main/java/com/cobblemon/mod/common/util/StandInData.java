// Stand-in for Cobblemon's data loading (not the real library): reads the stand-in's small
// species/moves/types file cobblemon_standin/species.json from the class path.
package com.cobblemon.mod.common.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class StandInData {
    private static JsonObject root;

    public static JsonObject section(String name) {
        if (root == null) {
            try (InputStream in = StandInData.class.getClassLoader().getResourceAsStream("cobblemon_standin/species.json")) {
                if (in == null) throw new IllegalStateException("cobblemon_standin/species.json is not on the class path");
                root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return root.getAsJsonObject(name);
    }
}
