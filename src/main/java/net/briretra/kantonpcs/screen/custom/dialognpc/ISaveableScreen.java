package net.briretra.kantonpcs.screen.custom.dialognpc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Utility interface: screens que conseguem salvar dados no entity implementam isso.
 */
@Environment(EnvType.CLIENT)
public interface ISaveableScreen {
    /**
     * Writes the screen's current values onto the client entity.
     */
    void saveToEntity();
}
