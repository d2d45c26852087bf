// Stand-in for Cobblemon's EntityBackedBattleActor (not the real library): an actor with a body in
// the world, where its Pokémon are sent out.
package com.cobblemon.mod.common.api.battles.model.actor;

import net.minecraft.class_1309;
import net.minecraft.class_243;

public interface EntityBackedBattleActor<T extends class_1309> {
    T getEntity();

    /** Where its Pokémon are sent out; null for the entity's own position. */
    class_243 getInitialPos();
}
