// Stand-in for Minecraft's SynchronousResourceReloader (net.minecraft.resource.SynchronousResourceReloader), intermediary class_4013.
package net.minecraft;

public interface class_4013 {
    /** reload(ResourceManager) */
    void method_14491(class_3300 manager);
}
