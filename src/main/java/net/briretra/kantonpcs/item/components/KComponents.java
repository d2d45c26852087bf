/*
 * Registers one data component type, kantonpcs:npc_preset, whose value is a BattleNPCConfig
 * encoded and decoded through that class's codec. The preset item reads this component to
 * configure the NPC it spawns.
 */
package net.briretra.kantonpcs.item.components;

import java.util.function.UnaryOperator;

import net.briretra.kantonpcs.entity.custom.util.BattleNPCConfig;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

public class KComponents {
    public static final class_9331<BattleNPCConfig> NPC_PRESET = register(
        "npc_preset",
        builder -> builder.method_57881(BattleNPCConfig.CODEC)
    );

    /**
     * Each caller configures a fresh builder, here only its codec, before the result is built and
     * registered under the given name.
     */
    private static <T> class_9331<T> register(String name, UnaryOperator<class_9331.class_9332<T>> builderOperator) {
        return class_2378.method_10230(
            class_7923.field_49658,
            class_2960.method_60655("kantonpcs", name),
            builderOperator.apply(class_9331.method_57873()).method_57880()
        );
    }

    public static void init() {
    }
}
