// Stand-in for Minecraft's ResourceType (net.minecraft.resource.ResourceType), intermediary class_3264.
package net.minecraft;

public enum class_3264 {
    field_14188, // CLIENT_RESOURCES
    field_14190  // SERVER_DATA
}
