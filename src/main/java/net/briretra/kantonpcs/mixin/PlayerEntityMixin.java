/*
 * Adds a per-player frozen flag through IFrozenPlayer and checks it at the start of every player
 * tick. While the flag is set and method_7325 returns false, the tick first calls method_18800
 * with three zeros on the player.
 */
package net.briretra.kantonpcs.mixin;

import net.briretra.kantonpcs.util.IFrozenPlayer;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin implements IFrozenPlayer {
    /**
     * Held only on this instance and starts false.
     */
    @Unique
    private boolean frozen = false;

    @Override
    public boolean kantoNpcs$isFrozen() {
        return frozen;
    }

    @Override
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void freezePlayerTick(CallbackInfo ci) {
        // Both conditions are needed: a frozen player for whom method_7325 returns true is left
        // alone. The call happens at HEAD, before the rest of tick runs.
        if (this.kantoNpcs$isFrozen() && !this.method_7325()) {
            ((class_1657)(Object)this).method_18800(0.0D, 0.0D, 0.0D);
        }
    }

    @Shadow
    public abstract boolean method_7325();
}
