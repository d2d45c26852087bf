// Stand-in for Minecraft's AbstractTexture (net.minecraft.client.texture.AbstractTexture), intermediary class_1044.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {
    }
}
