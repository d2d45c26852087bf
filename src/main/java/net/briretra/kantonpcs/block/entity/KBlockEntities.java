/*
 * Registers the vending machine block entity type under kantonpcs:vending_machine and binds it to
 * the single vending machine block from KBlocks. Reading that block field loads KBlocks first.
 * Calling the empty init method triggers this class's loading.
 */
package net.briretra.kantonpcs.block.entity;

import net.briretra.kantonpcs.block.KBlocks;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class KBlockEntities {

    /**
     * The block array limits this type to that one block, and the build call receives null as its
     * data-fixer type.
     */
    public static final class_2591<VendingMachineBlockEntity> VENDING_MACHINE =
        class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("kantonpcs", "vending_machine"),
            class_2591.class_2592.method_20528(VendingMachineBlockEntity::new,
                                           new class_2248[]{KBlocks.CELADON_CITY_DEPT_STORE_VENDING_MACHINE})
                .method_11034(null)
        );

    private KBlockEntities() {}

    public static void init() {}
}
