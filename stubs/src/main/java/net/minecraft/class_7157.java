// Stand-in for Minecraft's CommandRegistryAccess (net.minecraft.command.CommandRegistryAccess), intermediary class_7157: handed to command registration; no command here reads registries through it.
package net.minecraft;

public class class_7157 {
}
