// Stand-in for Minecraft's NarrationMessageBuilder (net.minecraft.client.gui.screen.narration.NarrationMessageBuilder), intermediary class_6382.
package net.minecraft;

public interface class_6382 {
    void method_37033(class_6381 part, String text);

    void method_37034(class_6381 part, class_2561 text);
}
