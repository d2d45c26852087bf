// Stand-in for Minecraft's RegistryWrapper (net.minecraft.registry.RegistryWrapper), intermediary class_7225.
package net.minecraft;

public interface class_7225<T> {
    // Stand-in for RegistryWrapper$WrapperLookup, intermediary class_7225$class_7874: the registries
    // handed to saving and loading code.
    interface class_7874 {
    }
}
