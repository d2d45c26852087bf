// Stand-in for Minecraft's Goal (net.minecraft.entity.ai.goal.Goal), intermediary class_1352.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1352 {
    private final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    /** canStart */
    public abstract boolean method_6264();

    /** shouldContinue */
    public boolean method_6266() {
        return method_6264();
    }

    /** start */
    public void method_6269() { }

    public void stop() { }

    /** tick */
    public void method_6268() { }

    /** setControls */
    public void method_6265(EnumSet<class_4134> controls) {
        this.controls.clear();
        this.controls.addAll(controls);
    }

    public EnumSet<class_4134> getControls() {
        return controls;
    }

    /** Goal.Control */
    public enum class_4134 {
        /**
         * The game's enum also has LOOK, JUMP and TARGET.
         */
        field_18405 // MOVE
    }
}
