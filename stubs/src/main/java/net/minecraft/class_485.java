// Stand-in for Minecraft's AbstractInventoryScreen (net.minecraft.client.gui.screen.ingame.AbstractInventoryScreen), intermediary class_485.
package net.minecraft;

public abstract class class_485 extends class_465 {
    protected class_485(class_2561 title) {
        super(title);
    }
}
