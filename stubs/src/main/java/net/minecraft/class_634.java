// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.client.network.ClientPlayNetworkHandler), intermediary class_634.
// The client's side of the connection while it is in a world; payloads travel through Fabric's
// networking, so it holds nothing.
package net.minecraft;

public class class_634 {
}
