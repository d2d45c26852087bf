// Stand-in for Fabric API's PlayerLookup (net.fabricmc.fabric.api.networking.v1.PlayerLookup): the players tracking an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    /** Every player in the entity's world tracks it (a player does not track itself). */
    public static Collection<class_3222> tracking(class_1297 entity) {
        if (!(entity.method_37908() instanceof class_3218 world)) {
            throw new IllegalArgumentException("Only supported on server worlds!");
        }
        List<class_3222> result = new ArrayList<>();
        for (class_1657 player : world.method_18456()) {
            if (player instanceof class_3222 serverPlayer && serverPlayer != entity) {
                result.add(serverPlayer);
            }
        }
        return result;
    }
}
