// Stand-in for Minecraft's Registry (net.minecraft.registry.Registry), intermediary class_2378.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    /** register(Registry, Identifier, entry): adds the entry under the id and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).add(id, entry);
        return entry;
    }

    /** getId(entry): its id, or null when not registered (a defaulted registry gives its default id). */
    class_2960 method_10221(T entry);

    /** get(Identifier): the entry, or null when absent (a defaulted registry gives its default entry). */
    T method_10223(class_2960 id);

    /** getIds(): the registered ids, in registration order. */
    Set<class_2960> method_10235();

    /** containsId(Identifier) */
    boolean method_10250(class_2960 id);
}
