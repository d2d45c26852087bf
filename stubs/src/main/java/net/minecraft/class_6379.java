// Stand-in for Minecraft's Selectable (net.minecraft.client.gui.Selectable), intermediary class_6379.
package net.minecraft;

public interface class_6379 extends class_6383 {
    class_6380 method_37018();

    // Stand-in for Selectable.SelectionType, intermediary class_6379.class_6380.
    enum class_6380 {
        field_33784, // NONE
        field_33785  // HOVERED
    }
}
