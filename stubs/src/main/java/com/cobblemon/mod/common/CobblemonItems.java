// Stand-in for Cobblemon's CobblemonItems (not the real library): registers the Poké Balls that the
// mod names by id (cobblemon:poke_ball and cobblemon:premier_ball, the mart's Premier Ball bonus).
package com.cobblemon.mod.common;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonItems {
    public static void register() {
        for (String name : new String[] {"poke_ball", "premier_ball"}) {
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", name),
                    new class_1792(new class_1792.class_1793()));
        }
    }
}
