// Stand-in for Minecraft's ServerWorldAccess (net.minecraft.world.ServerWorldAccess), intermediary class_5425.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public interface class_5425 extends class_1922 {
    /** getPlayers */
    List<? extends class_1657> method_18456();

    /** getServer */
    MinecraftServer method_8503();
}
