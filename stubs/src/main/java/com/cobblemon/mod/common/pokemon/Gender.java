// Stand-in for Cobblemon's Gender (not the real library).
package com.cobblemon.mod.common.pokemon;

public enum Gender {
    MALE, FEMALE, GENDERLESS
}
