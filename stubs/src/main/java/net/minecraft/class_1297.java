// Stand-in for Minecraft's Entity (net.minecraft.entity.Entity), intermediary class_1297.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final class_2960 WATER = class_2960.method_60656("water");

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_2561 customName;
    private boolean noGravity;
    private boolean removed;
    private boolean sneaking;
    private class_4050 pose = class_4050.field_18076;
    private float width;
    private float height;

    public float field_5982; // prevYaw
    public boolean field_5960; // noClip
    public int field_6012; // age
    public float field_6017; // fallDistance
    public boolean field_6037; // velocityModified

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.width = type.getWidth();
        this.height = type.getHeight();
    }

    // ----- host side: identity, world, type -----

    public class_1299<?> getType() { return type; }

    public void setId(int id) { this.id = id; }

    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public void setWorld(class_1937 world) { this.world = world; }

    public class_1937 method_37908() { return world; }

    public int method_5628() { return id; }

    public UUID method_5667() { return uuid; }

    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    // ----- position, rotation, velocity -----

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public double method_23320() { return y + method_5751(); }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) {
        if (Float.isFinite(yaw)) this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        if (Float.isFinite(pitch)) this.pitch = pitch;
    }

    public float method_5791() { return 0.0F; }

    public void method_5847(float headYaw) { }

    public void method_5636(float bodyYaw) { }

    /** Sets position and yaw/pitch, and makes the previous yaw the same (no turning in between). */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        this.field_5982 = this.yaw;
    }

    /** Direction the yaw points to, horizontally (south at yaw 0, west at 90). */
    public class_2350 method_5735() {
        return class_2350.fromRotation(yaw);
    }

    /**
     * tickDelta is ignored. The vector comes from the current pitch and yaw, whereas the game
     * interpolates from the previous tick's rotation.
     */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_243 method_18798() { return velocity; }

    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    public void method_18800(double x, double y, double z) { method_18799(new class_243(x, y, z)); }

    public void method_5762(double x, double y, double z) {
        method_18799(velocity.method_1031(x, y, z));
    }

    public double method_5707(class_243 pos) {
        double dx = x - pos.field_1352, dy = y - pos.field_1351, dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) { return method_5707(other.method_19538()); }

    public boolean method_5740() { return noGravity; }

    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    // ----- size and pose -----

    public float method_17682() { return height; }

    public float method_5751() { return height * 0.85F; }

    public class_238 method_5829() {
        double r = width / 2.0;
        return new class_238(x - r, y, z - r, x + r, y + height, z + r);
    }

    public class_4050 getPose() { return pose; }

    public void method_18380(class_4050 pose) { this.pose = pose; }

    /** Size comes from the entity type; the pose does not change it here. */
    public void method_18382() {
        this.width = type.getWidth();
        this.height = type.getHeight();
    }

    // ----- names, tags, state -----

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43471(type.getTranslationKey());
    }

    /**
     * This is the plain name here. The game's display name also carries team decoration and a
     * hover text.
     */
    public class_2561 method_5476() { return method_5477(); }

    public void method_5665(class_2561 name) { this.customName = name; }

    public class_2561 getCustomName() { return customName; }

    public Set<String> method_5752() { return commandTags; }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public boolean method_5738(String tag) { return commandTags.remove(tag); }

    public boolean method_5715() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public boolean method_7325() { return false; }

    public boolean method_5805() { return !removed; }

    public boolean method_31481() { return removed; }

    /** Removes the entity from its world. */
    public void method_31472() {
        if (removed) return;
        removed = true;
        if (world != null) world.removeEntity(this);
    }

    public boolean method_5687(int level) { return false; }

    // ----- damage, pushing, fluids -----

    public boolean method_5679(class_1282 source) { return removed; }

    public boolean method_5643(class_1282 source, float amount) { return false; }

    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) { return false; }

    public boolean method_5810() { return false; }

    public boolean method_5675() { return true; }

    /** The two entities move apart a little, each one only if it is pushable. */
    public void pushAwayFrom(class_1297 other) {
        if (this.field_5960 || other.field_5960) return;
        double dx = other.x - this.x;
        double dz = other.z - this.z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        double scale = Math.min(1.0, 1.0 / max) * 0.05 / max;
        dx *= scale;
        dz *= scale;
        if (this.method_5810()) this.method_5762(-dx, 0.0, -dz);
        if (other.method_5810()) other.method_5762(dx, 0.0, dz);
    }

    /** isTouchingWater: a water block (minecraft:water) is where the entity's box is. */
    public boolean method_5799() {
        if (world == null) return false;
        class_238 box = method_5829();
        // Only the block id counts, so a waterlogged block is not water here and the fluid's
        // height is not used. The game tests the fluid state inside the box.
        for (int bx = (int) Math.floor(box.field_1323); bx <= (int) Math.floor(box.field_1320 - 1.0E-7); bx++) {
            for (int by = (int) Math.floor(box.field_1322); by <= (int) Math.floor(box.field_1325 - 1.0E-7); by++) {
                for (int bz = (int) Math.floor(box.field_1321); bz <= (int) Math.floor(box.field_1324 - 1.0E-7); bz++) {
                    class_2248 block = world.method_8320(new class_2338(bx, by, bz)).method_26204();
                    if (WATER.equals(class_7923.field_41175.method_10221(block))) return true;
                }
            }
        }
        return false;
    }

    /** interact: what a player's right-click on this entity does (HOST.md item 8). */
    public class_1269 interact(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** Called when a player starts tracking this entity (every player in the world tracks every entity). */
    public void method_5837(class_3222 player) { }

    // ----- ticking -----

    public void method_5773() {
        baseTick();
        tickMovement();
    }

    protected void baseTick() {
        this.field_5982 = this.yaw;
        this.field_6012++;
    }

    protected void tickMovement() {
        moveByVelocity();
    }

    /**
     * Simple movement: gravity (weak in water; none without gravity or with noClip), then the
     * velocity is added to the position, stopping on the top of a block below (only falls are
     * stopped), then it slows down.
     */
    protected void moveByVelocity() {
        boolean inWater = method_5799();
        double vx = velocity.field_1352, vy = velocity.field_1351, vz = velocity.field_1350;
        if (!noGravity && !field_5960) {
            vy -= inWater ? 0.005 : 0.08;
        }
        if (vx * vx + vy * vy + vz * vz < 1.0E-7) {
            this.velocity = class_243.field_1353;
            return;
        }
        double newY = y + vy;
        boolean landed = false;
        if (vy < 0.0 && !field_5960 && world != null) {
            double floor = floorBelow(newY);
            if (newY <= floor) {
                newY = floor;
                vy = 0.0;
                landed = true;
            }
        }
        this.field_6017 = landed ? 0.0F : (vy < 0.0 ? field_6017 - (float) vy : field_6017);
        setPosition(x + vx, newY, z + vz);
        double drag = inWater ? 0.8 : (landed ? 0.546 : 0.91);
        vy *= inWater ? 0.8 : 0.98;
        class_243 v = new class_243(vx * drag, vy, vz * drag);
        this.velocity = v.method_1027() < 1.0E-6 ? class_243.field_1353 : v;
    }

    /** The top of the first solid block under the entity's feet, down to newY (else -infinity). */
    private double floorBelow(double newY) {
        // Only the single block column under the entity's center is searched, not the whole box
        // width as in the game's collision, so an entity whose center hangs past an edge falls.
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        for (int by = (int) Math.floor(y - 1.0E-7); by >= (int) Math.floor(newY); by--) {
            class_2338 pos = new class_2338(bx, by, bz);
            class_265 shape = world.method_8320(pos).method_26220(world, pos);
            if (!shape.method_1110()) {
                double top = by + shape.method_1105(class_2350.class_2351.field_11052);
                if (top <= y + 1.0E-7) return top;
            }
        }
        return Double.NEGATIVE_INFINITY;
    }

    // ----- NBT -----

    /** writeNbt: the entity's common data, then the subclass's custom data. */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10566("Pos", doubles(x, y, z));
        nbt.method_10566("Motion", doubles(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        class_2499 rotation = new class_2499();
        rotation.add(class_2494.of(yaw));
        rotation.add(class_2494.of(pitch));
        nbt.method_10566("Rotation", rotation);
        nbt.method_10569("Age", field_6012);
        // UUID and CustomName are stored as plain strings. The game stores the UUID as an int
        // array and the name as a serialized text component.
        nbt.method_10582("UUID", uuid.toString());
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (noGravity) nbt.method_10556("NoGravity", true);
        class_2499 tags = new class_2499();
        for (String tag : commandTags) tags.add(class_2519.method_23256(tag));
        nbt.method_10566("Tags", tags);
        method_5652(nbt);
        return nbt;
    }

    /** readNbt: the entity's common data, then the subclass's custom data. */
    public void method_5651(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", class_2520.DOUBLE_TYPE);
        if (pos.size() == 3) setPosition(number(pos, 0), number(pos, 1), number(pos, 2));
        class_2499 motion = nbt.method_10554("Motion", class_2520.DOUBLE_TYPE);
        if (motion.size() == 3) this.velocity = new class_243(number(motion, 0), number(motion, 1), number(motion, 2));
        class_2499 rotation = nbt.method_10554("Rotation", class_2520.FLOAT_TYPE);
        if (rotation.size() == 2) {
            method_36456((float) number(rotation, 0));
            method_36457((float) number(rotation, 1));
        }
        this.field_5982 = this.yaw;
        method_5847(this.yaw);
        method_5636(this.yaw);
        this.field_6012 = nbt.method_10550("Age");
        if (nbt.method_10545("UUID")) this.uuid = UUID.fromString(nbt.method_10558("UUID"));
        this.customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        this.noGravity = nbt.method_10577("NoGravity");
        commandTags.clear();
        class_2499 tags = nbt.method_10554("Tags", 8);
        for (int i = 0; i < tags.size(); i++) commandTags.add(tags.method_10608(i));
        method_5749(nbt);
    }

    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) list.add(class_2489.of(v));
        return list;
    }

    private static double number(class_2499 list, int index) {
        return ((class_2514) list.get(index)).numberValue().doubleValue();
    }

    protected abstract void method_5652(class_2487 nbt);

    protected abstract void method_5749(class_2487 nbt);
}
