package net.briretra.kantonpcs.screen.custom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Implemented by screens whose buttons show server-provided (custom) player skins
 * and can be refreshed on demand.
 */
@Environment(EnvType.CLIENT)
public interface ServerSkinRefreshableScreen {

    /**
     * Re-creates/refreshes any server custom-skin based button icons.
     */
    void kantonpcs$refreshServerSkinButtons();
}
