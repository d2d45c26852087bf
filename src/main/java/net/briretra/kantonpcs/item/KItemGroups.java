/*
 * Builds and registers the mod's single creative item group under the id kantonpcs:kanto_npcs,
 * with the preset item as its icon and a translatable title keyed itemGroup.kantonpcs. The group
 * lists the mod's items and the vending machine block.
 */
package net.briretra.kantonpcs.item;

import net.briretra.kantonpcs.block.KBlocks;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class KItemGroups {
    private KItemGroups() {}

    /**
     * Stays null until init assigns it, so anything reading it before init runs gets null.
     */
    public static class_1761 KANTONPCS;

    public static void init() {
        KANTONPCS = class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("kantonpcs", "kanto_npcs"),
            FabricItemGroup.builder()
                .method_47320(() -> new class_1799(KItems.NPC_PRESET))
                .method_47321(class_2561.method_43471("itemGroup.kantonpcs"))
                .method_47317((context, entries) -> {
                    // Entries appear in the order they are added. The lambda reads the KItems and
                    // KBlocks fields only when the group's contents are built, not when the group
                    // is registered.
                    entries.method_45421(KItems.NPC_PRESET);
                    entries.method_45421(KItems.REMOVE_NPC);
                    entries.method_45421(KItems.SPAWN_BATTLE_NPC);
                    entries.method_45421(KItems.SPAWN_RIVAL_NPC);
                    entries.method_45421(KItems.SPAWN_DIALOG_NPC);
                    entries.method_45421(KItems.SPAWN_TRADER_NPC);
                    entries.method_45421(KItems.SPAWN_MART_NPC);
                    entries.method_45421(KItems.SPAWN_MOVETUTOR_NPC);
                    entries.method_45421(KItems.AMULET_COIN);
                    entries.method_45421(KBlocks.CELADON_CITY_DEPT_STORE_VENDING_MACHINE);
                })
                .method_47324()
        );
    }
}
