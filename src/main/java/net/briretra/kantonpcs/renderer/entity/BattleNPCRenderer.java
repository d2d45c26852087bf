/*
 * Draws each BattleNPCEntity on the client with a wide or slim player-style model, scaled by the
 * entity's size and textured from its skin id. method_4054 picks one of two prebuilt models and
 * scales before delegating to the base renderer. method_3931 resolves the texture either directly
 * or through BattleNPCTextureManager.
 */
package net.briretra.kantonpcs.renderer.entity;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.model.entity.BattleNPCModel;
import net.briretra.kantonpcs.util.BattleNPCTextureManager;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_922;

@Environment(EnvType.CLIENT)
public class BattleNPCRenderer extends class_922<BattleNPCEntity, BattleNPCModel> {

    private final BattleNPCModel wideModel;
    private final BattleNPCModel slimModel;

    public BattleNPCRenderer(class_5617.class_5618 ctx) {
        super(ctx, new BattleNPCModel(ctx.method_32167(class_5602.field_27577), false), 0.5f);
        this.wideModel = new BattleNPCModel(ctx.method_32167(class_5602.field_27577), false);
        this.slimModel = new BattleNPCModel(ctx.method_32167(class_5602.field_27581), true);
    }

    @Override
    public void method_4054(BattleNPCEntity entity, float yaw, float tickDelta,
                            class_4587 matrices, class_4597 provider, int light) {

        // Switch model based on entity — only swapping a reference, no reallocation
        this.field_4737 = entity.getNpcType() == NpcType.SLIM ? this.slimModel : this.wideModel;

        float scale = entity.getNpcSize();
        // Scaling the matrix stack before super scales the whole model; a size of 1.5 draws it 1.5
        // times larger on every axis.
        matrices.method_22905(scale, scale, scale);
        super.method_4054(entity, yaw, tickDelta, matrices, provider, light);
    }

    @Override
    protected boolean method_4055(BattleNPCEntity npc) {
        // The comparison is by identity: the label shows only if the base check passes and npc is
        // the same instance as field_4676.field_4678.
        return super.method_4055(npc) && npc == this.field_4676.field_4678;
    }

    @Override
    public class_2960 method_3931(BattleNPCEntity entity) {
        class_2960 skin = entity.getNpcSkin();
        // Skins in the minecraft namespace are used as given; for any other namespace only the
        // path reaches BattleNPCTextureManager, so kantonpcs:red and other:red both load red.
        if (skin.method_12836().equals("minecraft")) {
            return skin;
        } else {
            return BattleNPCTextureManager.getOrLoadSkin(skin.method_12832());
        }
    }
}
