package net.briretra.kantonpcs.screen.custom.battlenpc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A screen whose values can be saved back to its entity.
 */
@Environment(EnvType.CLIENT)
public interface ISaveableScreen {

    /**
     * Collects GUI values and writes them back to the entity.
     */
    void saveToEntity();
}
