// Stand-in for Fabric API's EntityTrackingEvents (net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents): a player starts tracking an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * This stub has only START_TRACKING; Fabric's class also has STOP_TRACKING, fired when a player
 * stops tracking an entity.
 */
public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class, listeners -> (trackedEntity, player) -> {
        for (StartTracking listener : listeners) {
            listener.onStartTracking(trackedEntity, player);
        }
    });

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
