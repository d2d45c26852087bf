// Stand-in for Minecraft's Block (net.minecraft.block.Block), intermediary class_2248.
package net.minecraft;

/**
 * Builds the block's state manager on construction and takes the default state from it.
 */
public class class_2248 extends class_4970 implements class_1935 {
    /** stateManager */
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        this.method_9515(builder);
        this.field_10647 = builder.build(class_2680::new);
        this.method_9590(this.field_10647.method_11664());
    }

    /** appendProperties(StateManager.Builder) */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    /** getDefaultState() */
    public final class_2680 method_9564() {
        return defaultState;
    }

    /** setDefaultState(BlockState) */
    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    /** getPlacementState(ItemPlacementContext) */
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564();
    }

    /** createCuboidShape(minX, minY, minZ, maxX, maxY, maxZ) in sixteenths of a block. */
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return class_259.method_1081(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** isShapeFullCube(VoxelShape): the shape is the unit cube (one of its boxes is, none leaves it). */
    public static boolean method_9614(class_265 shape) {
        // Each box is tested alone, so a shape made of several boxes that together fill the cube
        // gives false here, unlike Minecraft, which compares the whole combined shape.
        boolean full = false;
        for (class_238 b : shape.method_1090()) {
            if (b.field_1323 < 0 || b.field_1322 < 0 || b.field_1321 < 0 || b.field_1320 > 1 || b.field_1325 > 1 || b.field_1324 > 1) return false;
            if (b.field_1323 == 0 && b.field_1322 == 0 && b.field_1321 == 0 && b.field_1320 == 1 && b.field_1325 == 1 && b.field_1324 == 1) full = true;
        }
        return full;
    }

    @Override
    public class_1792 method_8389() {
        class_1792 item = class_1747.BLOCK_ITEMS.get(this);
        return item != null ? item : class_1802.field_8162;
    }

    /** "block.<namespace>.<path>" of the registered id. */
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
