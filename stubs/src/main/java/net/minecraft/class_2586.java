// Stand-in for Minecraft's BlockEntity (net.minecraft.block.entity.BlockEntity), intermediary class_2586.
package net.minecraft;

public abstract class class_2586 {
    protected final class_2338 pos;
    protected class_1937 world;

    /**
     * The type and state arguments are dropped here, whereas Minecraft's BlockEntity keeps both.
     */
    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.pos = pos;
    }

    /** getPos() */
    public class_2338 method_11016() {
        return pos;
    }

    /** getWorld() */
    public class_1937 method_10997() {
        return world;
    }

    /** setWorld(World) */
    public void method_31662(class_1937 world) {
        this.world = world;
    }

    /** markDirty() */
    public void method_5431() {
    }

    /** readNbt(NbtCompound, WrapperLookup) */
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** writeNbt(NbtCompound, WrapperLookup) */
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }
}
