// Stand-in for Cobblemon's Species (not the real library): one species of the data file.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2960;

public final class Species {
    private final class_2960 resourceIdentifier;
    private final String name;
    private final float maleRatio;
    private final int baseHp;
    private final FormData standardForm;

    public Species(class_2960 resourceIdentifier, String name, float maleRatio, int baseHp, FormData standardForm) {
        this.resourceIdentifier = resourceIdentifier;
        this.name = name;
        this.maleRatio = maleRatio;
        this.baseHp = baseHp;
        this.standardForm = standardForm;
    }

    public class_2960 getResourceIdentifier() { return resourceIdentifier; }

    /** Display name, e.g. "Charmander". */
    public String getName() { return name; }

    public int getBaseHp() { return baseHp; }

    public FormData getStandardForm() { return standardForm; }

    public List<ElementalType> getTypes() { return standardForm.getTypes(); }

    public Set<Gender> getPossibleGenders() {
        if (maleRatio < 0) return EnumSet.of(Gender.GENDERLESS);
        if (maleRatio == 0) return EnumSet.of(Gender.FEMALE);
        if (maleRatio == 1) return EnumSet.of(Gender.MALE);
        return EnumSet.of(Gender.MALE, Gender.FEMALE);
    }

    Gender rollGender() {
        if (maleRatio < 0) return Gender.GENDERLESS;
        return ThreadLocalRandom.current().nextFloat() < maleRatio ? Gender.MALE : Gender.FEMALE;
    }

    /** A new Pokémon of this species at the level: gender rolled, level-up moves learned, healed. */
    public Pokemon create(int level) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(this);
        pokemon.setLevel(level);
        pokemon.setGender(rollGender());
        pokemon.initialize();
        return pokemon;
    }

    @Override
    public String toString() { return resourceIdentifier.toString(); }
}
