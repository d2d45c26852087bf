// Stand-in for Cobblemon's ElementalTypes registry (not the real library): types from the data file.
package com.cobblemon.mod.common.api.types;

import com.cobblemon.mod.common.util.StandInData;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    public static final ElementalTypes INSTANCE = new ElementalTypes();

    private final Map<String, ElementalType> types = new LinkedHashMap<>();

    /**
     * Types come from the data file here, whereas Cobblemon defines its types in code.
     */
    private ElementalTypes() {
        JsonObject section = StandInData.section("types");
        for (String name : section.keySet()) {
            Map<String, Double> multipliers = new HashMap<>();
            JsonObject row = section.getAsJsonObject(name);
            for (String defender : row.keySet()) multipliers.put(defender, row.get(defender).getAsDouble());
            types.put(name, new ElementalType(name, multipliers));
        }
    }

    /** Null for an unknown type name. */
    public ElementalType get(String name) {
        return name == null ? null : types.get(name.toLowerCase(Locale.ROOT));
    }
}
