// Stand-in for Minecraft's TextureManager (net.minecraft.client.texture.TextureManager), intermediary class_1060.
// Registered textures are kept by id; registering over an id closes the texture it had.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = this.textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public boolean isRegistered(class_2960 id) {
        return this.textures.containsKey(id);
    }
}
