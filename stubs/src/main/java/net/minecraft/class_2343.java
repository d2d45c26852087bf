// Stand-in for Minecraft's BlockEntityProvider (net.minecraft.block.BlockEntityProvider), intermediary class_2343.
package net.minecraft;

public interface class_2343 {
    /** createBlockEntity(BlockPos, BlockState) */
    class_2586 method_10123(class_2338 pos, class_2680 state);
}
