// Stand-in for Minecraft's RegistryEntry (net.minecraft.registry.entry.RegistryEntry), intermediary class_6880.
package net.minecraft;

public interface class_6880<T> {
    /** value() */
    T comp_349();

    /** of(value): a direct entry holding the value. */
    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
