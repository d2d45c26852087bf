// Stand-in for Minecraft's EntityType (net.minecraft.entity.EntityType), intermediary class_1299.
package net.minecraft;

import java.util.function.Consumer;

public class class_1299<T extends class_1297> {
    // The game's own types that the host uses (players are not made from their type).
    public static final class_1299<class_1657> field_6097 =
            class_1300.<class_1657>method_5903(null, class_1311.field_17715).method_17687(0.6F, 1.8F).method_5905("minecraft:player");
    public static final class_1299<class_1542> field_6052 =
            class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F).method_5905("minecraft:item");

    static {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60656("player"), field_6097);
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60656("item"), field_6052);
    }

    private final class_4049<T> factory;
    private final float width;
    private final float height;
    private final String name;

    public class_1299(class_4049<T> factory, float width, float height, String name) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    /** "entity.<namespace>.<path>" from the registered id, else from the name given to build. */
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        if (id == null || class_7923.field_41177.method_10223(id) != this) {
            id = name == null ? null : class_2960.method_12829(name);
        }
        return id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832();
    }

    /** create(World): a new entity of this type, not yet in the world. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    /**
     * spawn: creates the entity at the block (centered), lets a mob initialize itself, hands it to
     * the consumer and adds it to the world. Returns null when it could not be added.
     */
    public T method_5899(class_3218 world, Consumer<T> afterConsumer, class_2338 pos, class_3730 reason,
                         boolean alignPosition, boolean invertY) {
        T entity = method_5883(world);
        if (entity == null) return null;
        double y = pos.method_10264();
        float yaw = class_3532.method_15393(world.field_9229.method_43048(360));
        entity.method_5808(pos.method_10263() + 0.5, y, pos.method_10260() + 0.5, yaw, 0.0F);
        if (entity instanceof class_1308 mob) {
            mob.method_5847(yaw);
            mob.method_5636(yaw);
            mob.method_5943(world, new class_1266(), reason, null);
        }
        if (afterConsumer != null) afterConsumer.accept(entity);
        return world.method_8649(entity) ? entity : null;
    }

    /** EntityType.EntityFactory. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** EntityType.Builder. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, width, height, id);
        }
    }
}
