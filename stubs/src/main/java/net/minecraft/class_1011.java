// Stand-in for Minecraft's NativeImage (net.minecraft.client.texture.NativeImage), intermediary class_1011.
// A PNG read for real through javax.imageio, kept as ARGB pixels.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    private class_1011(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not an image");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return new class_1011(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** The ARGB colour at (x, y). */
    public int getColor(int x, int y) {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is closed");
        }
        return this.pixels[y * this.width + x];
    }

    @Override
    public void close() {
        this.pixels = null;
    }
}
