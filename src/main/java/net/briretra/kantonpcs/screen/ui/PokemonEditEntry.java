/*
 * Editable row for one Pokemon, with fields for species, level and gender, up to four move fields
 * each with its own delete button, an add-move button and a button that removes the row. The
 * constructor fills the fields from a Pokemon, and a species listener keeps an unset gender
 * matched to what the species allows. method_25343 repositions every widget on each frame from the
 * row origin it is given. getEditedEntry turns the field text into a ConfiguredPokemon through
 * NpcPokemonProperties and writes the resolved values back into the fields. The owning
 * PokemonListWidget performs row removal.
 */
package net.briretra.kantonpcs.screen.ui;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.briretra.kantonpcs.util.NpcPokemonProperties;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_6379;

@Environment(EnvType.CLIENT)
public class PokemonEditEntry extends class_4265.class_4266<PokemonEditEntry> {
    /**
     * Labels are drawn one pixel above the row origin, and the input widgets start
     * CONTENT_TOP_OFFSET pixels below it.
     */
    private static final int LABEL_Y_OFFSET = -1;
    private static final int CONTENT_TOP_OFFSET = 12;

    @Environment(EnvType.CLIENT)
    public record EditedPokemon(Pokemon pokemon, String propertiesText, boolean fallbackUsed) {
    }

    private final PokemonListWidget parent;
    private Pokemon original;
    private TexturedTextFieldWidget speciesField;
    private TexturedTextFieldWidget levelField;
    private TexturedTextFieldWidget genderField;
    /**
     * moveFields and deleteMoveButtons are always added and removed in pairs, so index i in one
     * list matches index i in the other.
     */
    private final List<TexturedTextFieldWidget> moveFields = new ArrayList<>();
    private final List<TexturedButtonWidget> deleteMoveButtons = new ArrayList<>();
    private TexturedButtonWidget addMoveButton;
    private TexturedButtonWidget deletePokemonButton;

    public PokemonEditEntry(Pokemon pokemon, PokemonListWidget parent) {
        this(pokemon, null, parent);
    }

    public PokemonEditEntry(Pokemon pokemon, String propertiesText, PokemonListWidget parent) {
        this.parent = parent;
        this.original = pokemon;

        this.speciesField = new TexturedTextFieldWidget(class_310.method_1551().field_1772, 0, 0, 80, 12, class_2561.method_43470("Species"));
        // The species text comes from NpcPokemonProperties.displayText, which also receives
        // propertiesText; the two-argument constructor passes null for it.
        this.speciesField.method_1852(NpcPokemonProperties.displayText(pokemon, propertiesText));
        this.levelField = new TexturedTextFieldWidget(class_310.method_1551().field_1772, 0, 0, 30, 12, class_2561.method_43470("Level"));
        this.levelField.method_1852(String.valueOf(pokemon.getLevel()));
        this.genderField = new TexturedTextFieldWidget(class_310.method_1551().field_1772, 0, 0, 40, 12, class_2561.method_43470("Gender"));
        try {
            Gender g = pokemon.getGender();
            if (g != null) this.genderField.method_1852(g.name().toLowerCase());
        } catch (Throwable ignored) {}
        // When the Pokemon has no gender, or reading it throws, the field falls back to "random".
        if (this.genderField.method_1882() == null || this.genderField.method_1882().isBlank()) {
            this.genderField.method_1852("random");
        }
        try {
            Species sp = pokemon.getSpecies();
            if (sp != null) {
                Set<Gender> allowed = sp.getPossibleGenders();
                Gender current = pokemon.getGender();
                if (allowed != null && !allowed.isEmpty()) {
                    // If the species restricts genders and the current one is missing or not
                    // allowed, the field is replaced with
                    // NpcPokemonProperties.defaultGenderFromAllowed.
                    if (current == null || !allowed.contains(current)) {
                        Gender def = NpcPokemonProperties.defaultGenderFromAllowed(allowed);
                        this.genderField.method_1852(def.name().toLowerCase(Locale.ROOT));
                    }
                }
            }
        } catch (Throwable ignored) {}
        this.speciesField.method_1863(text -> {
            try {
                // Only auto-adjust gender if user hasn't picked an explicit gender
                String gt = genderField.method_1882();
                String g = gt == null ? "" : gt.trim().toLowerCase(Locale.ROOT);
                // Blank, random, none and genderless count as unset. When the default that gets
                // written is itself one of these, later species edits keep adjusting the field;
                // any other value makes it count as explicit from then on.
                if (g.isBlank() || "random".equals(g) || "none".equals(g) || "genderless".equals(g)) {
                    var species = NpcPokemonProperties.resolveSpecies(text);
                    if (species != null) {
                        Set<Gender> allowed = species.getPossibleGenders();
                        if (allowed != null && !allowed.isEmpty()) {
                            Gender def = NpcPokemonProperties.defaultGenderFromAllowed(allowed);
                            genderField.method_1852(def.name().toLowerCase(Locale.ROOT));
                        }
                    }
                }
            } catch (Throwable ignored) {}
        });

        List<Move> moves = pokemon.getMoveSet().getMoves();
        for (int i = 0; i < moves.size(); i++) {
            Move move = moves.get(i);
            // Null slots in the move set get no field, so the field count can be lower than the
            // size of the move list.
            if (move != null) {
                TexturedTextFieldWidget moveField = new TexturedTextFieldWidget(class_310.method_1551().field_1772, 0, 0, 60, 12, class_2561.method_43470("Move"));
                moveField.method_1852(move.getName());
                moveFields.add(moveField);

                TexturedButtonWidget deleteBtn = new TexturedButtonWidget(0, 0, 12, 12, class_2561.method_43470("❌"), btn -> {
                    // The button looks up its own index when clicked, because earlier deletions
                    // shift the positions of the remaining pairs.
                    int idx = deleteMoveButtons.indexOf(btn);
                    if (idx >= 0 && idx < moveFields.size()) {
                        moveFields.remove(idx);
                        deleteMoveButtons.remove(idx);
                    }
                });
                deleteMoveButtons.add(deleteBtn);
            }
        }

        this.addMoveButton = new TexturedButtonWidget(0, 0, 14, 12, class_2561.method_43470("➕"), b -> {
            // At four moves the add button does nothing, and method_25343 also stops drawing it.
            if (moveFields.size() >= 4) return;
            TexturedTextFieldWidget moveField = new TexturedTextFieldWidget(class_310.method_1551().field_1772, 0, 0, 60, 12, class_2561.method_43470("Move"));
            moveFields.add(moveField);

            TexturedButtonWidget deleteBtn = new TexturedButtonWidget(0, 0, 12, 12, class_2561.method_43470("❌"), btn -> {
                int idx = deleteMoveButtons.indexOf(btn);
                if (idx >= 0 && idx < moveFields.size()) {
                    moveFields.remove(idx);
                    deleteMoveButtons.remove(idx);
                }
            });
            deleteMoveButtons.add(deleteBtn);
        });

        this.deletePokemonButton = new TexturedButtonWidget(0, 0, 12, 12, class_2561.method_43470("❌"), b -> {
            // Use the PokemonListWidget.removeThisEntry method
            parent.removeThisEntry(this);
        });
    }

    @Override
    public void method_25343(class_332 context, int index, int y, int x, int width, int height,
            int mouseX, int mouseY, boolean hovered, float tickDelta) {

        class_327 tr = class_310.method_1551().field_1772;
        int labelY = y + LABEL_Y_OFFSET;
        // Label x offsets match the field layout below: each field is 4 pixels wider than its
        // label column step would need, so 80 + 4 = 84 and 30 + 4 = 34.
        context.method_51439(tr, class_2561.method_43470("nameID"), x + 5, labelY, 0xFFFFFF, false);
        context.method_51439(tr, class_2561.method_43470("Level"), x + 5 + 84, labelY, 0xFFFFFF, false);
        context.method_51439(tr, class_2561.method_43470("Gender"), x + 5 + 84 + 34, labelY, 0xFFFFFF, false);

        int baseY = y + CONTENT_TOP_OFFSET;

        // Positions and widths are reapplied on every frame, so the fields follow the row as the
        // list scrolls.
        speciesField.method_46421(x + 4);
        speciesField.method_46419(baseY);
        speciesField.method_25358(80);
        speciesField.method_25394(context, mouseX, mouseY, tickDelta);

        levelField.method_46421(x + 4 + 84);
        levelField.method_46419(baseY);
        levelField.method_25358(30);
        levelField.method_25394(context, mouseX, mouseY, tickDelta);

        genderField.method_46421(x + 4 + 84 + 34);
        genderField.method_46419(baseY);
        genderField.method_25358(40);
        genderField.method_25394(context, mouseX, mouseY, tickDelta);

        deletePokemonButton.method_46421(x + width - 20);
        deletePokemonButton.method_46419(baseY);
        deletePokemonButton.method_25394(context, mouseX, mouseY, tickDelta);

        int moveX = x + 4;
        // Moves are stacked 16 pixels apart, starting one step below the first line of fields;
        // each delete button sits 64 pixels right, past the 60-pixel move field.
        int moveY = baseY + 16;
        for (int i = 0; i < moveFields.size(); i++) {
            class_342 moveField = moveFields.get(i);
            moveField.method_46421(moveX);
            moveField.method_46419(moveY);
            moveField.method_25394(context, mouseX, mouseY, tickDelta);

            if (i < deleteMoveButtons.size()) {
                class_4185 delBtn = deleteMoveButtons.get(i);
                delBtn.method_46421(moveX + 64);
                delBtn.method_46419(moveY);
                delBtn.method_25394(context, mouseX, mouseY, tickDelta);
            }

            moveY += 16;
        }

        // The add button takes the slot right after the last move, only while there are fewer than
        // four.
        if (moveFields.size() < 4) {
            addMoveButton.method_46421(moveX);
            addMoveButton.method_46419(moveY);
            addMoveButton.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * This call has side effects: it may reset the species field and always rewrites the level
     * field and possibly the gender field, so reading entries also normalizes what the row shows.
     */
    public EditedPokemon getEditedEntry() {
        String input = speciesField.method_1882() == null ? "" : speciesField.method_1882().trim();
        int level;
        try {
            // Example: "0" becomes 1, while "abc" falls back to the original Pokemon's level, and
            // then to 1 if reading that also throws.
            level = Math.max(1, Integer.parseInt(levelField.method_1882()));
        } catch (Throwable ignored) {
            try { level = Math.max(1, original.getLevel()); } catch (Throwable t) { level = 1; }
        }

        List<String> moveIds = new ArrayList<>();
        // Only the first four fields are read, and blank ones are skipped, so the move list can be
        // shorter than the number of fields.
        for (int i = 0; i < Math.min(4, moveFields.size()); i++) {
            String moveId = moveFields.get(i).method_1882();
            if (moveId != null && !moveId.isBlank()) {
                moveIds.add(moveId);
            }
        }

        NpcPokemonProperties.ConfiguredPokemon configured = NpcPokemonProperties.createConfiguredPokemon(input, level, genderField.method_1882(), moveIds);
        // When the species could not be resolved, the local player (if one exists) gets a chat
        // message naming both the input and "charmander", and the field is set to "charmander".
        if (configured.fallbackUsed()) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43469("message.kantonpcs.pokemon.invalid_species", input, "charmander"), false);
            }
            speciesField.method_1852("charmander");
        }

        Pokemon pokemon = configured.pokemon();
        try {
            Gender gender = pokemon.getGender();
            if (gender != null) this.genderField.method_1852(gender.name().toLowerCase(Locale.ROOT));
        } catch (Throwable ignored) {}
        this.levelField.method_1852(String.valueOf(Math.max(1, pokemon.getLevel())));
        return new EditedPokemon(pokemon, configured.propertiesText(), configured.fallbackUsed());
    }

    public Pokemon getEditedPokemon() {
        return getEditedEntry().pokemon();
    }

    @Override
    public List<? extends class_6379> method_37025() {
        // Both child lists are rebuilt on each call in the same order, so newly added or deleted
        // move widgets show up right away.
        List<class_6379> all = new ArrayList<>();
        all.add(speciesField);
        all.add(levelField);
        all.add(genderField);
        all.addAll(moveFields);
        all.addAll(deleteMoveButtons);
        all.add(addMoveButton);
        all.add(deletePokemonButton);
        return all;
    }

    public class_6379.class_6380 getType() {
        return class_6379.class_6380.field_33784;
    }

    @Override
    public List<? extends class_364> method_25396() {
        List<class_364> all = new ArrayList<>();
        all.add(speciesField);
        all.add(levelField);
        all.add(genderField);
        all.addAll(moveFields);
        all.addAll(deleteMoveButtons);
        all.add(addMoveButton);
        all.add(deletePokemonButton);
        return all;
    }
}
