// Stand-in for Minecraft's ServerPlayNetworkHandler (net.minecraft.server.network.ServerPlayNetworkHandler), intermediary class_3244.
// The server end of a player's connection. Payloads go through Fabric API's networking; what the
// handler carries itself is which entities the player's client knows about: the host links a
// client to it with setTrackingListener (the client then makes its copies of the entities).
package net.minecraft;

public class class_3244 {
    public class_3222 field_14140; // player
    private TrackingListener trackingListener;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }

    /** getPlayer */
    public class_3222 method_32311() {
        return field_14140;
    }

    public void setTrackingListener(TrackingListener listener) {
        this.trackingListener = listener;
    }

    /** The player starts tracking the entity: its client learns of it (before the mod hears of it). */
    public void startTracking(class_1297 entity) {
        if (trackingListener != null) trackingListener.startTracking(field_14140, entity);
    }

    /** The entity left the player's sight (removed, or the player left). */
    public void stopTracking(class_1297 entity) {
        if (trackingListener != null) trackingListener.stopTracking(field_14140, entity);
    }

    /** What the client on this connection is told about the server's entities. */
    public interface TrackingListener {
        void startTracking(class_3222 player, class_1297 entity);

        void stopTracking(class_3222 player, class_1297 entity);
    }
}
