/*
 * Clickable tile that previews a BattleNPCEntity wearing one skin. A click passes skinId to the
 * onSelect callback. The tile draws a white frame when selected, and that state changes only
 * through setSelected, so the owning screen must keep it in sync. The preview entity is built
 * once, in the world held by class_310.method_1551().field_1687 at construction time.
 */
package net.briretra.kantonpcs.screen.ui;

import java.util.function.Consumer;

import net.briretra.kantonpcs.entity.KEntities;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.screen.custom.battlenpc.BattleNpcEditChangeModelScreen;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class SkinButtonWidget extends class_339 {
    private final class_2960 skinId;
    private boolean selected;
    private final Consumer<class_2960> onSelect;
    /**
     * This entity is used for drawing only and is reused on every frame.
     */
    private final BattleNPCEntity previewEntity;

    public SkinButtonWidget(int x, int y, int width, int height, class_2960 skinId, 
                           boolean selected, Consumer<class_2960> onSelect) {
        super(x, y, width, height, class_2561.method_43470(""));
        this.skinId = skinId;
        this.selected = selected;
        this.onSelect = onSelect;

        // Creazione dell'entità preview
        this.previewEntity = new BattleNPCEntity(KEntities.BATTLE_NPC, class_310.method_1551().field_1687);
        this.previewEntity.setNpcSkin(skinId);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public class_2960 getSkinId() {
        return skinId;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        onSelect.accept(skinId);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the widget area plus a 2-pixel margin in opaque white before the entity is drawn,
        // so the preview is painted over it and only the margin shows as a frame.
        if (selected) {
            context.method_25294(method_46426() - 2, method_46427() - 2, method_46426() + field_22758 + 2, method_46427() + field_22759 + 2, 0xFFFFFFFF);
        }

        // The entity is anchored at the horizontal centre, one pixel below the bottom edge, and
        // the widget bounds are passed along as well.
        BattleNpcEditChangeModelScreen.drawEntity(
                context,
                method_46426() + field_22758 / 2,
                method_46427() + field_22759 + 1,
                -30,
                previewEntity,
                method_46426(),
                method_46427(),
                field_22758,
                field_22759
        );
    }
}
