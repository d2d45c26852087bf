// Stand-in for Cobblemon's Moves registry (not the real library): moves known by name from the data file.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.util.StandInData;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    public static final Moves INSTANCE = new Moves();

    private final Map<String, MoveTemplate> moves = new LinkedHashMap<>();

    private Moves() {
        JsonObject section = StandInData.section("moves");
        for (String name : section.keySet()) {
            JsonObject m = section.getAsJsonObject(name);
            moves.put(name, new MoveTemplate(name, m.get("name").getAsString(),
                    ElementalTypes.INSTANCE.get(m.get("type").getAsString()),
                    DamageCategory.valueOf(m.get("category").getAsString().toUpperCase(Locale.ROOT)),
                    m.get("power").getAsDouble(), m.get("pp").getAsInt(),
                    MoveTarget.valueOf(m.get("target").getAsString())));
        }
    }

    /** The move with exactly this id (e.g. "vinewhip"), or null when it is unknown. */
    public MoveTemplate getByName(String name) {
        return name == null ? null : moves.get(name);
    }
}
