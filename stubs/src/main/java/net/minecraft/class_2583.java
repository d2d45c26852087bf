// Stand-in for Minecraft's Style (net.minecraft.text.Style), intermediary class_2583. The stand-in
// keeps no styling, so there is only the empty style.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583();

    private class_2583() {
    }
}
