package net.briretra.kantonpcs.screen.custom.tradernpc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Implementers copy widget values onto the entity, ahead of any NBT write.
 */
@Environment(EnvType.CLIENT)
public interface ISaveableScreen {
    /**
     * Persiste o estado atual da GUI para a entidade.
     */
    void saveToEntity();
}
