// Stand-in for Minecraft's ClientWorld (net.minecraft.client.world.ClientWorld), intermediary class_638.
// The client's own copies of the server's entities: when the client's player starts tracking an
// entity, a copy is made from the same EntityType with the same network id and UUID; each client
// tick the copies take the server's position, rotation and custom name where those changed.
// Mod data reaches them only through the mod's own packets. Client entities do not tick.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class class_638 extends class_1937 implements class_3244.TrackingListener {
    private final class_5455 registryManager;
    private final Map<class_1297, class_1297> copies = new LinkedHashMap<>();
    private final Map<class_1297, Snapshot> synced = new LinkedHashMap<>();

    public class_638(class_5455 registryManager) {
        super(class_1937.field_25179, true);
        this.registryManager = registryManager;
    }

    @Override
    public class_5455 method_30349() {
        return this.registryManager;
    }

    public Iterable<class_1297> method_18112() {
        return this.getEntityList();
    }

    @Override
    public void startTracking(class_3222 player, class_1297 entity) {
        if (entity instanceof class_1657 || this.copies.containsKey(entity)) {
            return;
        }
        class_1297 copy = entity.getType().method_5883(this);
        if (copy == null) {
            return;
        }
        copy.setId(entity.method_5628());
        copy.setUuid(entity.method_5667());
        Snapshot snapshot = Snapshot.of(entity);
        snapshot.applyTo(copy);
        if (this.addEntity(copy)) {
            this.copies.put(entity, copy);
            this.synced.put(entity, snapshot);
        }
    }

    @Override
    public void stopTracking(class_3222 player, class_1297 entity) {
        class_1297 copy = this.copies.remove(entity);
        this.synced.remove(entity);
        if (copy != null) {
            this.removeEntity(copy);
        }
    }

    /** Brings the copies up to date with what changed on the server since the last sync. */
    public void syncFromServer() {
        Iterator<Map.Entry<class_1297, class_1297>> it = this.copies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_1297, class_1297> e = it.next();
            class_1297 source = e.getKey();
            if (source.method_31481()) {
                this.removeEntity(e.getValue());
                this.synced.remove(source);
                it.remove();
                continue;
            }
            Snapshot now = Snapshot.of(source);
            if (!now.equals(this.synced.get(source))) {
                now.applyTo(e.getValue());
                this.synced.put(source, now);
            }
        }
    }

    void tickClient() {
        this.syncFromServer();
        this.tickTime();
    }

    private record Snapshot(double x, double y, double z, float yaw, float pitch, float headYaw, float bodyYaw,
                            class_2561 customName) {
        static Snapshot of(class_1297 e) {
            float bodyYaw = e instanceof class_1309 living ? living.field_6283 : e.method_36454();
            return new Snapshot(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(),
                    e.method_36455(), e.method_5791(), bodyYaw, e.getCustomName());
        }

        void applyTo(class_1297 copy) {
            copy.method_5808(this.x, this.y, this.z, this.yaw, this.pitch);
            copy.method_5847(this.headYaw);
            copy.method_5636(this.bodyYaw);
            if (!Objects.equals(copy.getCustomName(), this.customName)) {
                copy.method_5665(this.customName);
            }
        }
    }
}
