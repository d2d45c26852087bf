// Stand-in for Minecraft's ShapeContext (net.minecraft.block.ShapeContext), intermediary class_3726.
package net.minecraft;

public interface class_3726 {
    /** absent(): the context of no entity. */
    static class_3726 absent() {
        return Absent.INSTANCE;
    }

    final class Absent implements class_3726 {
        static final Absent INSTANCE = new Absent();
    }
}
