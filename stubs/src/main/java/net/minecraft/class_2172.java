// Stand-in for Minecraft's CommandSource (net.minecraft.command.CommandSource), intermediary class_2172.
package net.minecraft;

public interface class_2172 {
    /** hasPermissionLevel(int) */
    boolean method_9259(int level);
}
