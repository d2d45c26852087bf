/*
 * Declares one client-only hook for screens that write their edits back to an entity.
 */
package net.briretra.kantonpcs.screen.custom.rivalnpc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ISaveableScreen {
    void saveToEntity();
}
