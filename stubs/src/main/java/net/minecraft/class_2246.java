// Stand-in for Minecraft's Blocks (net.minecraft.block.Blocks), intermediary class_2246.
// The vanilla blocks the mod and the host name, registered under minecraft:<name>.
package net.minecraft;

public final class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.create().air()));
    /** OAK_PLANKS */
    public static final class_2248 field_10161 = register("oak_planks", new class_2248(class_4970.class_2251.create()));
    /** WATER: what entities stand in, so it has no collision. */
    public static final class_2248 field_10382 = register("water", new class_2248(class_4970.class_2251.create().method_9634()));

    /** Called by Registries, so the vanilla blocks exist once registries do. */
    static void bootstrap() {
    }

    /** never(BlockState, BlockView, BlockPos): the predicate that is always false. */
    public static boolean method_26122(class_2680 state, class_1922 world, class_2338 pos) {
        return false;
    }

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name), block);
    }
}
