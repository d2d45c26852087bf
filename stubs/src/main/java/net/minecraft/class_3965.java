// Stand-in for Minecraft's BlockHitResult (net.minecraft.util.hit.BlockHitResult), intermediary class_3965.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean missed;

    /**
     * No inside-block flag is kept here, while Minecraft's BlockHitResult also records whether the
     * hit began inside the block.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos) {
        this(false, pos, side, blockPos);
    }

    private class_3965(boolean missed, class_243 pos, class_2350 side, class_2338 blockPos) {
        super(pos);
        this.missed = missed;
        this.side = side;
        this.blockPos = blockPos;
    }

    /** createMissed(Vec3d, Direction, BlockPos) */
    public static class_3965 createMissed(class_243 pos, class_2350 side, class_2338 blockPos) {
        return new class_3965(true, pos, side, blockPos);
    }

    public class_2338 getBlockPos() {
        return blockPos;
    }

    public class_2350 getSide() {
        return side;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
