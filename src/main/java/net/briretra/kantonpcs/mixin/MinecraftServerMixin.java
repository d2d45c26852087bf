/*
 * Adds one TickScheduler to each MinecraftServer instance and advances it once at the end of every
 * server tick. Other code reaches it by casting the server to ITickSchedulerAccess and calling
 * kantonpcs$getTickScheduler.
 */
package net.briretra.kantonpcs.mixin;

import net.briretra.kantonpcs.util.ITickSchedulerAccess;
import net.briretra.kantonpcs.util.TickScheduler;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public class MinecraftServerMixin implements ITickSchedulerAccess {
    /**
     * Created along with the server, so each server instance owns exactly one scheduler for its
     * whole lifetime.
     */
    @Unique
    private final TickScheduler kantonpcs_tickScheduler = new TickScheduler();

    /**
     * Injected at TAIL, so scheduled work runs after the rest of that server tick has finished.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        kantonpcs_tickScheduler.tick();
    }

    @Override
    public TickScheduler kantonpcs$getTickScheduler() {
        return kantonpcs_tickScheduler;
    }
}
