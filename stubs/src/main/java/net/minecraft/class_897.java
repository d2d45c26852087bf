// Stand-in for Minecraft's EntityRenderer (net.minecraft.client.render.entity.EntityRenderer), intermediary class_897.
// Draws nothing (no model, texture or name label).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;

    protected class_897(class_5617.class_5618 ctx) {
        this.field_4676 = ctx.getRenderDispatcher();
    }

    public abstract class_2960 method_3931(T entity);

    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        if (this.method_4055(entity)) {
            // The name label would be drawn here.
        }
    }

    protected boolean method_4055(T entity) {
        return entity.getCustomName() != null;
    }
}
