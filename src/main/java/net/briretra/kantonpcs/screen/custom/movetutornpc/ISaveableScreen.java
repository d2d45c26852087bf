/*
 * Declares one client-side callback, saveToEntity, for screens to implement.
 */
package net.briretra.kantonpcs.screen.custom.movetutornpc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ISaveableScreen {
	void saveToEntity();
}
