// Stand-in for Minecraft's NativeImage (net.minecraft.client.texture.NativeImage), intermediary class_1011.
// A PNG read for real through javax.imageio (anything else throws); the renderer draws nothing, so no pixels are kept.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private class_1011() {
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not an image");
        }
        return new class_1011();
    }

    @Override
    public void close() {
    }
}
