// Stand-in for Fabric API's ResourceManagerHelper (net.fabricmc.fabric.api.resource.ResourceManagerHelper): the reload listeners of one resource type.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new HashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /**
     * Listeners are only appended to a list in this stub: nothing here runs them on a resource
     * reload, and a second listener with an id already registered is kept as well. Fabric runs its
     * registered listeners during resource reloads and ignores a repeated id with a warning.
     */
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        listeners.add(listener);
    }
}
