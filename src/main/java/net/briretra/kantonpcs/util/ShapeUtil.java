package net.briretra.kantonpcs.util;

import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;

/**
 * Block shape helpers.
 */
public final class ShapeUtil {

    private ShapeUtil() {}

    /**
     * Turns a shape drawn for a north-facing block so it faces the given horizontal direction,
     * around the block's vertical centre line: east is one clockwise quarter turn (seen from
     * above), south two and west three. North, up and down return the shape unchanged.
     */
    public static class_265 rotateShape(class_265 northShape, class_2350 to) {
        int turns = switch (to) {
            case field_11034 -> 1;
            case field_11035 -> 2;
            case field_11039 -> 3;
            default -> 0;
        };
        class_265 shape = northShape;
        for (int i = 0; i < turns; i++) {
            shape = rotateClockwise(shape);
        }
        return shape;
    }

    /**
     * One clockwise quarter turn: a point (x, z) goes to (1 - z, x), so the north edge (z = 0)
     * becomes the east edge (x = 1). Heights are kept.
     */
    private static class_265 rotateClockwise(class_265 shape) {
        class_265 out = null;
        for (class_238 box : shape.method_1090()) {
            // createCuboidShape takes sixteenths of a block.
            class_265 turned = class_2248.method_9541(
                    (1.0 - box.field_1324) * 16.0, box.field_1322 * 16.0, box.field_1323 * 16.0,
                    (1.0 - box.field_1321) * 16.0, box.field_1325 * 16.0, box.field_1320 * 16.0);
            out = out == null ? turned : class_259.method_17786(out, turned);
        }
        return out == null ? shape : out;
    }
}
