// Stand-in for Minecraft's EntityRenderDispatcher (net.minecraft.client.render.entity.EntityRenderDispatcher), intermediary class_898.
// Makes each entity type's renderer from the factory registered for it (Fabric's
// EntityRendererRegistry) and hands it the entities to render; types without one are skipped.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

import org.jetbrains.annotations.Nullable;

public class class_898 {
    @Nullable
    public class_1297 field_4678;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    /** setRenderShadows(boolean): the stand-in renderer draws nothing, shadows included. */
    public void method_3948(boolean renderShadows) {
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends class_1297> class_897<T> getRenderer(T entity) {
        class_1299<T> type = (class_1299<T>) entity.getType();
        class_897<?> renderer = this.renderers.get(type);
        if (renderer == null) {
            class_5617<T> factory = EntityRendererRegistry.get(type);
            if (factory == null) {
                return null;
            }
            renderer = factory.create(new class_5617.class_5618(this));
            this.renderers.put(type, renderer);
        }
        return (class_897<T>) renderer;
    }

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw,
                                                   float tickDelta, class_4587 matrices,
                                                   class_4597 vertexConsumers, int light) {
        class_897<E> renderer = this.getRenderer(entity);
        if (renderer == null) {
            return;
        }
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
