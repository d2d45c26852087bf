// Stand-in for Minecraft's NarrationPart (net.minecraft.client.gui.screen.narration.NarrationPart), intermediary class_6381.
package net.minecraft;

public enum class_6381 {
    field_33788 // TITLE
}
