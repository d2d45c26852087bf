// Stand-in for Minecraft's Items (net.minecraft.item.Items), intermediary class_1802.
// The vanilla items the mod names (as fields or by id in its defaults and examples), registered
// under minecraft:<name>.
package net.minecraft;

public final class class_1802 {
    /** AIR */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    /** BARRIER */
    public static final class_1792 field_8077 = register("barrier", new class_1792(new class_1792.class_1793()));
    /** FISHING_ROD */
    public static final class_1792 field_8378 = register("fishing_rod", new class_1792(new class_1792.class_1793().method_7889(1)));
    /** NAME_TAG */
    public static final class_1792 field_8448 = register("name_tag", new class_1792(new class_1792.class_1793()));
    /** POTION */
    public static final class_1792 field_8574 = register("potion", new class_1792(new class_1792.class_1793().method_7889(1)));
    /** GOLDEN_APPLE */
    public static final class_1792 field_8463 = register("golden_apple", new class_1792(new class_1792.class_1793()));

    static {
        for (String name : new String[]{"apple", "bone", "diamond", "emerald", "gold_ingot", "iron_ingot", "stick"}) {
            register(name, new class_1792(new class_1792.class_1793()));
        }
        register("diamond_sword", new class_1792(new class_1792.class_1793().method_7889(1)));
    }

    /** Called by Registries, so the vanilla items exist once registries do. */
    static void bootstrap() {
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item);
    }
}
