// Stand-in for Minecraft's StringVisitable (net.minecraft.text.StringVisitable), intermediary class_5348.
package net.minecraft;

public interface class_5348 {
    /** The plain string of this text. */
    String getString();
}
