// Stand-in for Minecraft's ResourceFactory (net.minecraft.resource.ResourceFactory), intermediary class_5912.
package net.minecraft;

import java.util.Optional;

public interface class_5912 {
    /** getResource(Identifier) */
    Optional<class_3298> method_14486(class_2960 id);
}
