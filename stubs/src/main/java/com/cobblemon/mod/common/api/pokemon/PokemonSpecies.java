// Stand-in for Cobblemon's PokemonSpecies registry (not the real library): species known by name
// from the data file, so an unknown name is unknown.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.StandInData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<String, Species> species = new LinkedHashMap<>();

    private PokemonSpecies() {
        JsonObject section = StandInData.section("species");
        for (String key : section.keySet()) {
            JsonObject s = section.getAsJsonObject(key);
            List<ElementalType> types = new ArrayList<>();
            for (JsonElement t : s.getAsJsonArray("types")) types.add(ElementalTypes.INSTANCE.get(t.getAsString()));
            Map<Integer, List<MoveTemplate>> levelUp = new LinkedHashMap<>();
            JsonObject lu = s.getAsJsonObject("levelUp");
            for (String level : lu.keySet()) levelUp.put(Integer.parseInt(level), moves(lu.getAsJsonArray(level)));
            Learnset learnset = new Learnset(levelUp, moves(s.getAsJsonArray("learnable")));
            species.put(key, new Species(class_2960.method_60655("cobblemon", key), s.get("name").getAsString(),
                    s.get("maleRatio").getAsFloat(), s.get("baseHp").getAsInt(), new FormData(types, learnset)));
        }
    }

    private static List<MoveTemplate> moves(Iterable<JsonElement> names) {
        List<MoveTemplate> out = new ArrayList<>();
        for (JsonElement n : names) out.add(Moves.INSTANCE.getByName(n.getAsString()));
        return out;
    }

    /** The species with exactly this lower-case name (e.g. "charmander"), or null when unknown. */
    public Species getByName(String name) {
        return name == null ? null : species.get(name);
    }

    /** The species with this identifier (namespace "cobblemon"), or null when unknown. */
    public Species getByIdentifier(class_2960 id) {
        // Only the cobblemon namespace is looked up here; Cobblemon's registry also holds species
        // that datapacks add under other namespaces.
        if (id == null || !"cobblemon".equals(id.method_12836())) return null;
        return species.get(id.method_12832());
    }
}
