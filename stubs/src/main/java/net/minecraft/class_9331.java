// Stand-in for Minecraft's ComponentType (net.minecraft.component.ComponentType), intermediary class_9331.
// A data component type, registered in Registries.DATA_COMPONENT_TYPE. The host saves no item stacks, so a codec given to the builder is not kept.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9331<T> {
    private class_9331() {
    }

    /** builder() */
    public static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_49658.method_10221(this));
    }

    // Stand-in for ComponentType$Builder, intermediary class_9331$class_9332.
    public static class class_9332<T> {
        /** codec(Codec) */
        public class_9332<T> method_57881(Codec<T> codec) {
            return this;
        }

        /** build() */
        public class_9331<T> method_57880() {
            return new class_9331<>();
        }
    }
}
