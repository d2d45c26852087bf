// Stand-in for Minecraft's Narratable (net.minecraft.client.gui.screen.narration.Narratable), intermediary class_6383.
package net.minecraft;

public interface class_6383 {
    void method_37020(class_6382 builder);
}
