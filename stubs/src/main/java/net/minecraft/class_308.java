// Stand-in for Minecraft's DiffuseLighting (net.minecraft.client.render.DiffuseLighting), intermediary class_308.
// Lighting setup for drawing; nothing is drawn, so both calls do nothing.
package net.minecraft;

public class class_308 {
    public static void method_24211() {
    }

    public static void method_24210() {
    }
}
