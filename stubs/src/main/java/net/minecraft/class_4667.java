// Stand-in for Minecraft's GameOptionsScreen (net.minecraft.client.gui.screen.option.GameOptionsScreen), intermediary class_4667.
package net.minecraft;

public abstract class class_4667 extends class_437 {
    protected final class_437 field_21335;

    protected class_4667(class_437 parent, class_2561 title) {
        super(title);
        this.field_21335 = parent;
    }

    @Override
    public void method_25419() {
        // Null client: nothing happens; Minecraft's close makes no check.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.field_21335);
        }
    }
}
