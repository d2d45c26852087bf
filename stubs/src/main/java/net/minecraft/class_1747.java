// Stand-in for Minecraft's BlockItem (net.minecraft.item.BlockItem), intermediary class_1747.
// Used on a block, it places its block's getPlacementState at the placement position and uses up
// one item unless the player is in creative mode.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_1747 extends class_1792 {
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new IdentityHashMap<>();

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.put(block, this);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 ctx = new class_1750(context);
        class_1937 world = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        if (!world.method_8320(pos).method_45474()) return class_1269.field_5814;
        class_2680 state = block.method_9605(ctx);
        if (state == null) return class_1269.field_5814;
        if (!world.method_8608()) {
            if (!world.method_8501(pos, state)) return class_1269.field_5814;
        }
        class_1657 player = ctx.method_8036();
        if (player == null || !player.method_7337()) ctx.method_8041().method_7934(1);
        return class_1269.field_5812;
    }

    @Override
    public String getTranslationKey() {
        return block.getTranslationKey();
    }
}
