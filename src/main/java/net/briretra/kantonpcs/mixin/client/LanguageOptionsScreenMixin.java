/*
 * Calls ClientLanguageSync.sendCurrentLanguageIfInGame each time the language options screen's
 * onDone finishes, on the client only.
 */
package net.briretra.kantonpcs.mixin.client;

import net.briretra.kantonpcs.util.ClientLanguageSync;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_426;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_426.class)
public abstract class LanguageOptionsScreenMixin {

    /**
     * TAIL injection, so the call sees whatever state onDone has left behind.
     */
    @Inject(method = "onDone", at = @At("TAIL"))
    private void onLanguageChanged(CallbackInfo ci) {
        ClientLanguageSync.sendCurrentLanguageIfInGame();
    }
}
