// Stand-in for Minecraft's DataFixTypes (net.minecraft.datafixer.DataFixTypes), intermediary class_4284.
// No data fixing here: only the type the mod passes (as null) to PersistentState.Type.
package net.minecraft;

public enum class_4284 {
    SAVED_DATA
}
