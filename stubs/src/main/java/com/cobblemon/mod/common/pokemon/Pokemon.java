// Stand-in for Cobblemon's Pokemon (not the real library): species, level, gender, shiny, moves
// (learned by level as it grows), benched moves, held item, health and its entity in the world
// when sent out.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.BenchedMoves;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.properties.CustomPokemonProperty;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private int level = 1;
    private Gender gender = Gender.GENDERLESS;
    private boolean shiny;
    private int currentHealth;
    private final MoveSet moveSet = new MoveSet();
    private final BenchedMoves benchedMoves = new BenchedMoves();
    private class_1799 heldItem = class_1799.field_8037;
    private final List<CustomPokemonProperty> customProperties = new ArrayList<>();
    private PokemonEntity entity;

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    /** A Pokémon given its first species learns that species' level-up moves up to its level. */
    public void setSpecies(Species species) {
        boolean first = this.species == null;
        this.species = species;
        if (first && species != null) learnLevelUpMoves(1, level);
        this.currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public FormData getForm() { return species == null ? null : species.getStandardForm(); }

    public List<ElementalType> getTypes() { return species == null ? List.of() : species.getTypes(); }

    public int getLevel() { return level; }

    /** Growing levels learns the level-up moves of the levels passed (benched when the moveset is full). */
    public void setLevel(int level) {
        int old = this.level;
        this.level = Math.max(1, Math.min(100, level));
        if (species != null && this.level > old) learnLevelUpMoves(old + 1, this.level);
        this.currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public Gender getGender() { return gender; }

    public void setGender(Gender gender) { this.gender = gender; }

    public boolean getShiny() { return shiny; }

    public void setShiny(boolean shiny) { this.shiny = shiny; }

    /** HP stat from the species' base HP and the level; 0 without a species. */
    public int getMaxHealth() {
        if (species == null) return 0;
        return (2 * species.getBaseHp() * level) / 100 + level + 10;
    }

    public int getCurrentHealth() { return currentHealth; }

    public void setCurrentHealth(int health) { this.currentHealth = Math.max(0, Math.min(health, getMaxHealth())); }

    /** Full health and full PP. */
    public void heal() {
        currentHealth = getMaxHealth();
        for (Move move : moveSet.getMoves()) move.setCurrentPp(move.getMaxPp());
    }

    public MoveSet getMoveSet() { return moveSet; }

    public BenchedMoves getBenchedMoves() { return benchedMoves; }

    public class_1799 heldItem() { return heldItem; }

    /** Gives the Pokémon this item to hold and returns the one it held before. */
    public class_1799 swapHeldItem(class_1799 stack) {
        class_1799 old = heldItem;
        heldItem = stack == null ? class_1799.field_8037 : stack;
        return old;
    }

    public List<CustomPokemonProperty> getCustomProperties() { return customProperties; }

    /** Its entity while it is out in the world, else null. */
    public PokemonEntity getEntity() { return entity; }

    public void setEntity(PokemonEntity entity) { this.entity = entity; }

    private void learnLevelUpMoves(int fromLevel, int toLevel) {
        Map<Integer, List<MoveTemplate>> levelUp = species.getStandardForm().getMoves().getLevelUpMoves();
        for (Map.Entry<Integer, List<MoveTemplate>> entry : levelUp.entrySet()) {
            if (entry.getKey() < fromLevel || entry.getKey() > toLevel) continue;
            for (MoveTemplate template : entry.getValue()) {
                boolean known = false;
                for (Move move : moveSet.getMoves()) known |= move.getTemplate() == template;
                if (!known && !moveSet.add(template.create())) benchedMoves.add(new BenchedMove(template, 0));
            }
        }
    }

    /**
     * Fills the moveset with the last four level-up moves of its species up to its level, then
     * heals. Without a species nothing changes.
     */
    public void initialize() {
        if (species == null) return;
        List<MoveTemplate> learned = species.getStandardForm().getMoves().getLevelUpMovesUpTo(level);
        moveSet.clear();
        int from = Math.max(0, learned.size() - MoveSet.MOVE_COUNT);
        for (int i = from; i < learned.size(); i++) moveSet.add(learned.get(i).create());
        heal();
    }

    @Override
    public String toString() {
        return (species == null ? "no species" : species.getResourceIdentifier().method_12832()) + " lv" + level;
    }
}
