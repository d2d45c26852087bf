package net.briretra.kantonpcs.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the left and top screen position of a handled screen's background, which the game keeps
 * in protected fields.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface HandledScreenAccessor {

    @Accessor("x")
    int getX();

    @Accessor("y")
    int getY();
}
