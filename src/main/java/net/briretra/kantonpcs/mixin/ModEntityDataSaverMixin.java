/*
 * Gives every class_1297 instance its own class_2487 through IEntityDataSaver, and stores it under
 * the key "kantonpcs.custom_data" when the entity's NBT is written and read. The getter creates
 * the compound lazily. Writing skips entities whose compound was never created, and reading
 * replaces the reference only when the key is present.
 */
package net.briretra.kantonpcs.mixin;

import net.briretra.kantonpcs.util.IEntityDataSaver;
import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class ModEntityDataSaverMixin implements IEntityDataSaver {

    /**
     * Stays null until the getter or a successful read sets it, so untouched entities carry no
     * extra data.
     */
    @Unique
    private class_2487 kantoNpcs$persistentData;

    @Override
    public class_2487 kantoNpcs$getPersistentData() {
        // Created on first request, so callers always get a non-null compound they can write into
        // directly.
        if (kantoNpcs$persistentData == null) {
            kantoNpcs$persistentData = new class_2487();
        }
        return kantoNpcs$persistentData;
    }

    /**
     * Runs at HEAD, so the custom compound is in nbt before the rest of writeNbt adds its own
     * entries.
     */
    @Inject(method = "writeNbt", at = @At("HEAD"))
    protected void injectWrite(class_2487 nbt, CallbackInfoReturnable<class_2487> cir) {
        // A null field means nothing was ever stored, so no key is written at all.
        if (kantoNpcs$persistentData != null) {
            nbt.method_10566("kantonpcs.custom_data", kantoNpcs$persistentData);
        }
    }

    @Inject(method = "readNbt", at = @At("HEAD"))
    protected void injectRead(class_2487 nbt, CallbackInfo ci) {
        // 10 = compound tag type
        if (nbt.method_10573("kantonpcs.custom_data", 10)) {
            this.kantoNpcs$persistentData = nbt.method_10562("kantonpcs.custom_data");
        }
    }
}
