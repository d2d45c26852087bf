// Stand-in for Minecraft's ItemPlacementContext (net.minecraft.item.ItemPlacementContext), intermediary class_1750.
// Placement goes into the clicked block when it is replaceable, else next to it on the clicked side.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.getHand(), context.method_8041(), context.getHitResult());
        class_2338 clicked = context.method_8037();
        this.placementPos = method_8045().method_8320(clicked).method_45474() ? clicked : clicked.offset(context.getSide());
    }

    /** getBlockPos(): where the block goes. */
    @Override
    public class_2338 method_8037() {
        return placementPos;
    }
}
