// Stand-in for Minecraft's NativeImageBackedTexture (net.minecraft.client.texture.NativeImageBackedTexture), intermediary class_1043.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Holds an image and closes it at most once, unlike Minecraft, whose close also frees the
 * texture's GL id.
 */
public class class_1043 extends class_1044 {
    @Nullable
    private class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    @Override
    public void close() {
        if (this.image != null) {
            this.image.close();
            this.image = null;
        }
    }
}
