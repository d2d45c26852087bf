// Stand-in for blaze3d's RenderSystem (com.mojang.blaze3d.systems.RenderSystem): nothing is drawn.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static void runAsFancy(Runnable runnable) {
        runnable.run();
    }
}
