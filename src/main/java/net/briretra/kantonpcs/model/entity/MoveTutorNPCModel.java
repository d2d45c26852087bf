/*
 * Client-side model for MoveTutorNPCEntity, built on class_591. It keeps every pose from the
 * parent unless the entity reports isSitting, in which case fixed values replace some of them. In
 * those values, -1.5707964F equals -π/2, 0.31415927F equals π/10 and -0.3926991F equals -π/8.
 */
package net.briretra.kantonpcs.model.entity;

import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_591;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public class MoveTutorNPCModel extends class_591<MoveTutorNPCEntity> {
    public MoveTutorNPCModel(class_630 root, boolean thinArms) {
        super(root, thinArms);
    }

    @Override
    public void method_17087(MoveTutorNPCEntity entity, float limbAngle, float limbDistance, float age, float headYaw, float headPitch) {
        // The parent call must come first. The assignments below would otherwise be overwritten by
        // the parent's values.
        super.method_17087(entity, limbAngle, limbDistance, age, headYaw, headPitch);

        // Sitting pose: legs forward and spread, arms slightly raised
        if (entity.isSitting()) {
            // field_3392 and field_3479 get the same two values, and field_3397 and field_3482 get
            // the same first value with the second value's sign flipped, giving a mirrored pair.
            this.field_3392.field_3654 = -1.5707964F;
            this.field_3392.field_3675 = 0.31415927F;
            this.field_3479.field_3654 = -1.5707964F;
            this.field_3479.field_3675 = 0.31415927F;
            this.field_3397.field_3654 = -1.5707964F;
            this.field_3397.field_3675 = -0.31415927F;
            this.field_3482.field_3654 = -1.5707964F;
            this.field_3482.field_3675 = -0.31415927F;

            // All four parts get the same single value. Their other values stay as the parent set
            // them.
            this.field_3401.field_3654 = -0.3926991F;
            this.field_3486.field_3654 = -0.3926991F;
            this.field_27433.field_3654 = -0.3926991F;
            this.field_3484.field_3654 = -0.3926991F;
        }
    }
}
