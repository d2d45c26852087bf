// Stand-in for Minecraft's InventoryScreen (net.minecraft.client.gui.screen.ingame.InventoryScreen), intermediary class_490.
// The player's inventory screen; it draws no background texture of its own.
package net.minecraft;

public class class_490 extends class_485 {
    public class_490(class_1657 player) {
        super(class_2561.method_43470("Crafting"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
    }
}
