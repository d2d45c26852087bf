// Stand-in for Minecraft's DynamicRegistryManager (net.minecraft.registry.DynamicRegistryManager), intermediary class_5455.
// The stand-in has no data-driven registries; the static ones live in Registries.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** EMPTY */
    class_6890 field_40585 = new class_6890() {
    };

    // Stand-in for DynamicRegistryManager$Immutable, intermediary class_5455$class_6890.
    interface class_6890 extends class_5455 {
    }
}
