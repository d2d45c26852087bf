// Stand-in for Minecraft's DamageTypes (net.minecraft.entity.damage.DamageTypes), intermediary class_8111.
package net.minecraft;

public interface class_8111 {
    /**
     * Vanilla keeps this key in RegistryKeys.DAMAGE_TYPE, not DamageTypes.
     */
    class_5321<class_2378<class_8110>> REGISTRY = class_5321.ofRegistry(class_2960.method_60656("damage_type"));

    class_5321<class_8110> field_42347 = class_5321.of(REGISTRY, class_2960.method_60656("out_of_world")); // OUT_OF_WORLD
    class_5321<class_8110> field_44869 = class_5321.of(REGISTRY, class_2960.method_60656("generic_kill")); // GENERIC_KILL
}
