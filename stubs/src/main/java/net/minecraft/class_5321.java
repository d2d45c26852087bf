// Stand-in for Minecraft's RegistryKey (net.minecraft.registry.RegistryKey), intermediary class_5321.
// A value's id in a registry: the registry's id plus the value's id; equal keys are the same instance.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60656("root");
    private static final Map<String, class_5321<?>> INSTANCES = new HashMap<>();

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** of(registryKey, id): the key of a value in the given registry. */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> of(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        class_2960 reg = registry.getValue();
        return (class_5321<T>) INSTANCES.computeIfAbsent(reg + "/" + value, k -> new class_5321<>(reg, value));
    }

    /** ofRegistry(id): the key of a registry. */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 registry) {
        return (class_5321<class_2378<T>>) INSTANCES.computeIfAbsent(ROOT + "/" + registry, k -> new class_5321<>(ROOT, registry));
    }

    public class_2960 getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
