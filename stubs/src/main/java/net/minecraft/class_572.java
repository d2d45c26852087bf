// Stand-in for Minecraft's BipedEntityModel (net.minecraft.client.render.entity.model.BipedEntityModel), intermediary class_572.
// setAngles puts the limbs in the standing pose.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;

    public class_572(class_630 root) {
        this.field_3401 = root.getChild("right_arm");
        this.field_27433 = root.getChild("left_arm");
        this.field_3392 = root.getChild("right_leg");
        this.field_3397 = root.getChild("left_leg");
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress,
                             float headYaw, float headPitch) {
        // Ignores every argument and zeroes each limb, unlike Minecraft, which swings limbs by
        // limbAngle and limbDistance.
        for (class_630 limb : new class_630[] {this.field_3401, this.field_27433, this.field_3392, this.field_3397}) {
            limb.field_3654 = 0.0F;
            limb.field_3675 = 0.0F;
        }
    }
}
