// Stand-in for Minecraft's DataComponentTypes (net.minecraft.component.DataComponentTypes), intermediary class_9334.
package net.minecraft;

public final class class_9334 {
    /** CUSTOM_DATA */
    public static final class_9331<class_9279> field_49628 = register("custom_data");
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = register("custom_name");

    /** Called by Registries, so the vanilla component types exist once registries do. */
    static void bootstrap() {
    }

    private static <T> class_9331<T> register(String name) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(name), class_9331.<T>method_57873().method_57880());
    }
}
