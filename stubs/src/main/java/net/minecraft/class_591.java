// Stand-in for Minecraft's PlayerEntityModel (net.minecraft.client.render.entity.model.PlayerEntityModel), intermediary class_591.
// The sleeves and pants follow the arms and legs.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3484;
    public final class_630 field_3486;
    public final class_630 field_3482;
    public final class_630 field_3479;

    /**
     * thinArms is ignored in this stub.
     */
    public class_591(class_630 root, boolean thinArms) {
        super(root);
        this.field_3484 = root.getChild("left_sleeve");
        this.field_3486 = root.getChild("right_sleeve");
        this.field_3482 = root.getChild("left_pants");
        this.field_3479 = root.getChild("right_pants");
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress,
                             float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        copy(this.field_27433, this.field_3484);
        copy(this.field_3401, this.field_3486);
        copy(this.field_3397, this.field_3482);
        copy(this.field_3392, this.field_3479);
    }

    /**
     * Copies only the two angles, where Minecraft's copyTransform also copies the pivot and roll.
     */
    private static void copy(class_630 from, class_630 to) {
        to.field_3654 = from.field_3654;
        to.field_3675 = from.field_3675;
    }
}
