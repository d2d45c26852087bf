/*
 * Opens the same NPC's shop screen after the dialog closes. The shop opens in a finally block, so
 * it opens even if the parent's close throws. Any error from opening the shop is ignored.
 */
package net.briretra.kantonpcs.screen.custom.martnpc;

import java.util.UUID;

import net.briretra.kantonpcs.screen.custom.dialognpc.DialogNpcDialogScreen;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class MartNpcDialogScreen extends DialogNpcDialogScreen {
    private final UUID npcUuid;

    public MartNpcDialogScreen(UUID npcUuid, String mainText, String yesText, String noText) {
        super(npcUuid, mainText, yesText, noText);
        this.npcUuid = npcUuid;
    }

    @Override
    public void method_25419() {
        try {
            super.method_25419();
        } finally {
            // Después de cerrar el diálogo, abrir la tienda del NPC
            try {
                class_310.method_1551().method_1507(new MartNpcScreen(npcUuid));
            } catch (Throwable ignored) {}
        }
    }
}
