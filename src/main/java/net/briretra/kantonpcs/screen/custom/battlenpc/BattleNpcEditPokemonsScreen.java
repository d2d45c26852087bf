/*
 * Edits a battle NPC's name and its team of Pokémon, each paired with a line of property text.
 * Init builds a list widget from the entity on first open, or from the list's own pending edits
 * when it runs again on a resize. The Add button appends a default Pokémon that exists only in the
 * list until saved. Save copies the name and entries into the client entity and serializes the
 * entity's custom data to NBT with the client world's registries. It then sends that NBT in a sync
 * packet and opens a fresh main editor; Back opens the main editor without saving.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.SyncBattleNPCDataC2SPacket;
import net.briretra.kantonpcs.screen.ui.PokemonEditEntry;
import net.briretra.kantonpcs.screen.ui.PokemonListWidget;
import net.briretra.kantonpcs.screen.ui.TexturedButtonWidget;
import net.briretra.kantonpcs.screen.ui.TexturedTextFieldWidget;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5455;

@Environment(EnvType.CLIENT)
public class BattleNpcEditPokemonsScreen extends class_437 implements ISaveableScreen {

    private final BattleNPCEntity npcEntity;

    // Background
    private static final class_2960 BACKGROUND_TEXTURE =
            class_2960.method_60655("kantonpcs", "textures/gui/pokemons_npc_screen.png");
    private static final int BASE_WIDTH = 360;
    private static final int BASE_HEIGHT = 225;

    // Widgets
    private TexturedTextFieldWidget npcName;
    private PokemonListWidget pokemonList;

    public BattleNpcEditPokemonsScreen(BattleNPCEntity npcEntity) {
        super(class_2561.method_43470("BattleNPC Edit Dialogs"));
        this.npcEntity = npcEntity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Init runs again when the window is resized: the old name field and list still hold the
        // unsaved edits.
        String name = this.npcName == null ? npcEntity.getNpcName() : this.npcName.method_1882();
        // On the first init both widgets are still null, so the name and team are read from the
        // entity instead.
        List<PokemonEditEntry.EditedPokemon> edited = this.pokemonList == null ? null : this.pokemonList.collectEditedEntries();

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        int buttonWidth = 90;
        int buttonHeight = 20;
        int spacing = 6;

        int startX = centerX;
        // startY is the panel bottom minus one button height, centerY + 205, so the name field at
        // startY - 196 lands at centerY + 9 and the Back button at startY - 202 at centerY + 3.
        int startY = centerY + BASE_HEIGHT - buttonHeight;

        // Name field
        this.npcName = new TexturedTextFieldWidget(
                this.field_22793,
                startX + 34,
                startY - 196,
                100,
                14,
                class_2561.method_43470("Enter name...")
        );
        this.npcName.method_1852(name);
        this.method_37063(this.npcName);

        // Pokémon list widget
        this.pokemonList = new PokemonListWidget(class_310.method_1551(),
                330,
                125,
                centerY + 40,
                100);


        if (edited != null) {
            // Restored entries carry their own property text, so each Pokémon keeps its text
            // across a resize.
            edited.forEach(e -> this.pokemonList.addEntry(e.pokemon(), e.propertiesText()));
        } else {
            List<String> propertiesTexts = npcEntity.getNpcPokemonProperties();
            int pokemonIndex = 0;
            for (Pokemon pokemon : npcEntity.getNpcPokemons()) {
                // Property texts are matched to Pokémon by position; a Pokémon with no text at its
                // index, e.g. the third when only two texts exist, gets null.
                String propertiesText = pokemonIndex < propertiesTexts.size() ? propertiesTexts.get(pokemonIndex) : null;
                pokemonList.addEntry(pokemon, propertiesText);
                pokemonIndex++;
            }
        }
        pokemonList.method_46421(centerX + 15);
        // Registered for input handling only; drawing it is left to render.
        this.method_25429(pokemonList);

        // Add button
        this.method_37063(new TexturedButtonWidget(
                startX + 25,
                startY - 35,
                100,
                buttonHeight,
                class_2561.method_43470("Add Pok\u00e9mon"),
                (btn) -> {
                    // Adds a default Pokémon
                    Pokemon newPokemon = npcEntity.generateDefaultPokemon();
                    // The new Pokémon lives only in the list until Save copies the list into the
                    // entity.
                    this.pokemonList.addEntry(newPokemon);
                }
        ));

        // Back button -> return to the main NPC editor
        this.method_37063(new TexturedButtonWidget(
                startX + 11,
                startY - 202,
                20,
                20,
                class_2561.method_43470("<"),
                button -> class_310.method_1551().method_1507(new BattleNpcEditScreen(npcEntity))
        ));

        // Placed at startX + 148 + 96 = startX + 244, the same x the main editor uses for its Save
        // button.
        this.method_37063(new TexturedButtonWidget(
                startX + 148 + buttonWidth + spacing,
                startY - 35,
                buttonWidth,
                buttonHeight,
                class_2561.method_43470("Save"),
                (btn) -> {
                    // Must run before serializing, because the NBT below is written from the
                    // entity and would otherwise carry the old name and team.
                    saveToEntity();

                    class_2487 npcData = new class_2487();
                    // The entity's NBT writer takes a registry manager, read here from the client
                    // world.
                    class_5455 registryManager = class_310.method_1551().field_1687.method_30349();
                    npcEntity.writeCustomDataToNbt(npcData, registryManager);

                    ClientPlayNetworking.send(new SyncBattleNPCDataC2SPacket(this.npcEntity.method_5667(), npcData));

                    // A new main editor is built so its widgets are filled from the entity just
                    // saved.
                    class_310.method_1551().method_1507(new BattleNpcEditScreen(this.npcEntity));
                }
        ));
    }



    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // the list is not a drawable child, so render it explicitly
        this.pokemonList.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        int centerX = (this.field_22789 - BASE_WIDTH) / 2;
        int centerY = (this.field_22790 - BASE_HEIGHT) / 2;

        context.method_25290(
                BACKGROUND_TEXTURE,
                centerX, centerY,
                0, 0,
                BASE_WIDTH, BASE_HEIGHT,
                BASE_WIDTH, BASE_HEIGHT
        );
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void saveToEntity() {
        // NPC name
        this.npcEntity.setNpcName(this.npcName.method_1882());

        // Pokémon list
        List<PokemonEditEntry.EditedPokemon> editedEntries = this.pokemonList.collectEditedEntries();
        // Both lists come from one snapshot of entries in the same order, so properties text i
        // belongs to Pokémon i, the pairing init reads back by index.
        List<Pokemon> pokemons = editedEntries.stream()
                .map(PokemonEditEntry.EditedPokemon::pokemon)
                .toList();
        List<String> propertiesTexts = editedEntries.stream()
                .map(PokemonEditEntry.EditedPokemon::propertiesText)
                .toList();

        this.npcEntity.setNpcPokemons(pokemons, propertiesTexts);
    }
}
