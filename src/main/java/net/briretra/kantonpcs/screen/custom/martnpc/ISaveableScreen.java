package net.briretra.kantonpcs.screen.custom.martnpc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Contract for screens that can save their current state. */
@Environment(EnvType.CLIENT)
public interface ISaveableScreen {
    /**
     * Takes no arguments, so implementers must hold everything needed to save.
     */
    void saveToEntity();
}
