// Stand-in for Minecraft's ResourceManager (net.minecraft.resource.ResourceManager), intermediary class_3300.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public interface class_3300 extends class_5912 {
    /** The resources of that type found on the class path: <directory>/<namespace>/<path>. */
    static class_3300 ofClassPath(class_3264 type) {
        return id -> {
            String name = type.getDirectory() + "/" + id.method_12836() + "/" + id.method_12832();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = class_3300.class.getClassLoader();
            URL url = loader.getResource(name);
            return url == null ? Optional.empty() : Optional.of(new class_3298(url::openStream));
        };
    }
}
