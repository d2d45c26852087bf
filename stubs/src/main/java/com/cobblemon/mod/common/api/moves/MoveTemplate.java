// Stand-in for Cobblemon's MoveTemplate (not the real library): one move of the data file.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class MoveTemplate {
    private final String name;
    private final String displayName;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power;
    private final int pp;
    private final MoveTarget target;

    MoveTemplate(String name, String displayName, ElementalType elementalType, DamageCategory damageCategory,
                 double power, int pp, MoveTarget target) {
        this.name = name;
        this.displayName = displayName;
        this.elementalType = elementalType;
        this.damageCategory = damageCategory;
        this.power = power;
        this.pp = pp;
        this.target = target;
    }

    public String getName() { return name; }

    /**
     * Wraps the stored name in literal text, where Cobblemon gives a translatable move name.
     */
    public class_5250 getDisplayName() { return class_2561.method_43470(displayName); }

    public ElementalType getElementalType() { return elementalType; }

    /** The stand-in has no type-changing moves or abilities, so this is the move's own type. */
    public ElementalType getEffectiveElementalType(Pokemon pokemon) { return elementalType; }

    public DamageCategory getDamageCategory() { return damageCategory; }

    public double getPower() { return power; }

    public int getPp() { return pp; }

    public MoveTarget getTarget() { return target; }

    public Move create() { return new Move(this, pp); }

    @Override
    public String toString() { return name; }
}
