// Stand-in for Minecraft's Formatting (net.minecraft.util.Formatting), intermediary class_124.
package net.minecraft;

public enum class_124 {
    field_1065('6'), // GOLD
    field_1080('7'), // GRAY
    field_1061('c'), // RED
    field_1054('e'); // YELLOW

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
