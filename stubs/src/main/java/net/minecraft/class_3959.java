// Stand-in for Minecraft's RaycastContext (net.minecraft.world.RaycastContext), intermediary class_3959.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;

    /**
     * The shape type, fluid handling and entity are dropped here, unlike Minecraft's
     * RaycastContext.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public class_243 getStart() { return start; }

    public class_243 getEnd() { return end; }

    /** RaycastContext.ShapeType */
    public enum class_3960 {
        field_17558 // COLLIDER
    }

    /** RaycastContext.FluidHandling */
    public enum class_242 {
        field_1348 // NONE
    }
}
