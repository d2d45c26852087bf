// Stand-in for Minecraft's IntegratedServer (net.minecraft.server.integrated.IntegratedServer), intermediary class_1132.
// The single-player server that runs in the client's JVM.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(Path worldDirectory) {
        super(worldDirectory);
    }
}
