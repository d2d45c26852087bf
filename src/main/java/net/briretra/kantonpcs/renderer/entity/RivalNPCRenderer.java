/*
 * Draws RivalNPCEntity instances on the client. Each call picks the slim or wide model from
 * getNpcType(), passes getNpcSize() for all three arguments of matrices.method_22905, and then
 * delegates to the superclass draw. Unlike the tutor and trader renderers, it does no head or body
 * turning.
 */
package net.briretra.kantonpcs.renderer.entity;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.util.NpcType;
import net.briretra.kantonpcs.model.entity.RivalNPCModel;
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
public class RivalNPCRenderer extends class_922<RivalNPCEntity, RivalNPCModel> {
    private final RivalNPCModel slimModel;
    private final RivalNPCModel wideModel;

    /**
     * field_4737 is not set here; the slim or wide choice only takes effect in method_4054, which
     * assigns it before every draw.
     */
    public RivalNPCRenderer(class_5617.class_5618 ctx) {
        super(ctx, new RivalNPCModel(ctx.method_32167(class_5602.field_27577), false), 0.5f);
        this.wideModel = new RivalNPCModel(ctx.method_32167(class_5602.field_27577), false);
        this.slimModel = new RivalNPCModel(ctx.method_32167(class_5602.field_27581), true);
    }

    @Override
    public void method_4054(RivalNPCEntity entity, float f, float g, class_4587 matrices, class_4597 provider, int light) {
        // Selecionar modelo de acordo com o tipo
        this.field_4737 = (entity.getNpcType() == NpcType.SLIM) ? this.slimModel : this.wideModel;
        
        // escala configurada
        float scale = entity.getNpcSize();
        matrices.method_22905(scale, scale, scale);

        super.method_4054(entity, f, g, matrices, provider, light);
    }

    /**
     * Requires both the superclass check and reference identity with this.field_4676.field_4678.
     */
    @Override
    protected boolean method_4055(RivalNPCEntity npc) {
        return super.method_4055(npc)
                && (npc == this.field_4676.field_4678);
    }

    @Override
    public class_2960 method_3931(RivalNPCEntity entity) {
        class_2960 skin = entity.getNpcSkin();
        // se está usando skin custom (não default minecraft) carregamos via manager
        if (skin.method_12836().equals("minecraft")) return skin;
        return BattleNPCTextureManager.getOrLoadSkin(skin.method_12832());
    }
}
