// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.registry.DefaultedRegistry), intermediary class_7922.
package net.minecraft;

// Absent ids give the entry of the registry's default id.
public interface class_7922<T> extends class_2378<T> {
}
