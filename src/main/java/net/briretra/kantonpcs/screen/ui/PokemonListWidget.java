/*
 * Scrolling list of PokemonEditEntry rows. Collecting results calls getEditedEntry on each row in
 * list order, which also rewrites each row's fields with the resolved values. Rows remove
 * themselves through removeThisEntry, which replaces the whole child list.
 */
package net.briretra.kantonpcs.screen.ui;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4265;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class PokemonListWidget extends class_4265<PokemonEditEntry> {
    public PokemonListWidget(class_310 client, int width, int height, int top, int bottom) {
        super(client, width, height, top, bottom);
    }

    public void addEntry(Pokemon pokemon) {
        this.method_25321(new PokemonEditEntry(pokemon, this));
    }

    public void addEntry(Pokemon pokemon, String propertiesText) {
        this.method_25321(new PokemonEditEntry(pokemon, propertiesText, this));
    }

    /**
     * The result keeps the list order, and the stream's toList makes it unmodifiable.
     */
    public List<PokemonEditEntry.EditedPokemon> collectEditedEntries() {
        return this.method_25396().stream()
                .map(PokemonEditEntry::getEditedEntry)
                .toList();
    }

    public List<Pokemon> collectEditedPokemons() {
        return collectEditedEntries().stream()
                .map(PokemonEditEntry.EditedPokemon::pokemon)
                .toList();
    }

    public void removeThisEntry(PokemonEditEntry entry) {
        // Builds a copy without the entry and hands it to method_25314. Only the first equal
        // element is removed, and if the entry is absent the list is set unchanged.
        List<PokemonEditEntry> newList = new ArrayList<>(this.method_25396());
        newList.remove(entry);
        this.method_25314(newList);
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }
}
