// Stand-in for Minecraft's Registries (net.minecraft.registry.Registries), intermediary class_7923.
// Loading this class also registers the vanilla blocks and items of Blocks and Items.
package net.minecraft;

public final class class_7923 {
    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = create("block", "air");
    /** ENTITY_TYPE */
    public static final class_7922<class_1299<?>> field_41177 = create("entity_type", "pig");
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = create("item", "air");
    /** BLOCK_ENTITY_TYPE */
    public static final class_2378<class_2591<?>> field_41181 = create("block_entity_type", null);
    /** ITEM_GROUP */
    public static final class_2378<class_1761> field_44687 = create("item_group", null);
    /** DATA_COMPONENT_TYPE */
    public static final class_2378<class_9331<?>> field_49658 = create("data_component_type", null);

    static {
        class_2246.bootstrap();
        class_1802.bootstrap();
        class_9334.bootstrap();
    }

    private static <T> class_2370<T> create(String name, String defaultPath) {
        class_5321<class_2378<T>> key = class_5321.ofRegistry(class_2960.method_60656(name));
        return new class_2370<>(key, defaultPath == null ? null : class_2960.method_60656(defaultPath));
    }
}
