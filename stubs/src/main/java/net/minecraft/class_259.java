// Stand-in for Minecraft's VoxelShapes (net.minecraft.util.shape.VoxelShapes), intermediary class_259.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    /** empty() */
    public static class_265 method_1073() {
        return EMPTY;
    }

    /** fullCube() */
    public static class_265 method_1077() {
        return FULL_CUBE;
    }

    /** cuboid(minX, minY, minZ, maxX, maxY, maxZ) in block units; a box with no volume is empty. */
    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX == maxX || minY == maxY || minZ == maxZ) return EMPTY;
        if (minX == 0 && minY == 0 && minZ == 0 && maxX == 1 && maxY == 1 && maxZ == 1) return FULL_CUBE;
        return new class_265(List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /** union(VoxelShape, VoxelShape...) */
    public static class_265 method_17786(class_265 first, class_265... others) {
        List<class_238> boxes = new ArrayList<>(first.method_1090());
        for (class_265 s : others) boxes.addAll(s.method_1090());
        return boxes.isEmpty() ? EMPTY : new class_265(boxes);
    }
}
