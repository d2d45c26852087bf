// Stand-in for Minecraft's LivingEntityRenderer (net.minecraft.client.render.entity.LivingEntityRenderer), intermediary class_922.
// Poses the model for the entity and resolves its texture; nothing is drawn.
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T>
        implements class_3883<T, M> {
    protected M field_4737;

    protected class_922(class_5617.class_5618 ctx, M model, float shadowRadius) {
        super(ctx);
        this.field_4737 = model;
    }

    @Override
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        float headYaw = entity.field_6241 - entity.field_6283;
        // Limb angle and distance are always zero here, where Minecraft takes them from the
        // entity's walk animation.
        this.field_4737.method_17087(entity, 0.0F, 0.0F, entity.field_6012 + tickDelta, headYaw,
                entity.method_36455());
        class_332.checkTexture(class_310.method_1551(), this.method_3931(entity));
        matrices.method_22909();
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}
