// Stand-in for Minecraft's ModelPart (net.minecraft.client.model.ModelPart), intermediary class_630.
// Holds its rotation angles and named children; it draws nothing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_630 {
    public float field_3654;
    public float field_3675;
    private final Map<String, class_630> children = new HashMap<>();

    /** The child part of that name (model parts are built on demand: there is no model data). */
    public class_630 getChild(String name) {
        return this.children.computeIfAbsent(name, n -> new class_630());
    }
}
