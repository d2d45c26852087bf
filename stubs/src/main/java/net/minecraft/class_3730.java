// Stand-in for Minecraft's SpawnReason (net.minecraft.entity.SpawnReason), intermediary class_3730.
package net.minecraft;

public enum class_3730 {
    field_16465
}
