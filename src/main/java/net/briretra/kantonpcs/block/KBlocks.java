/*
 * Holds the mod's block registrations. When the class loads, the static field initializer
 * registers the vending machine block and a matching block item under the same kantonpcs id.
 * Calling the empty init method is enough to trigger that loading.
 */
package net.briretra.kantonpcs.block;

import net.briretra.kantonpcs.block.custom.CeladonDeptStoreVendingMachineBlock;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class KBlocks {

    /**
     * The settings are copied from an existing vanilla block and then adjusted by three chained
     * calls. The registered instance is the one KBlockEntities later ties its block entity type
     * to.
     */
    public static final class_2248 CELADON_CITY_DEPT_STORE_VENDING_MACHINE = registerBlock(
        "celadon_city_dept_store_vending_machine",
        new CeladonDeptStoreVendingMachineBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
            .method_9624().method_22488().method_26245(class_2246::method_26122))
    );

    private KBlocks() {}

    /** Registers the block together with a matching block item under the same id. */
    private static class_2248 registerBlock(String name, class_2248 block) {
        class_2960 id = class_2960.method_60655("kantonpcs", name);
        class_2248 registered = class_2378.method_10230(class_7923.field_41175, id, block);
        // The item wraps the instance returned by the block registration, so the block and its
        // item refer to the same object.
        class_2378.method_10230(class_7923.field_41178, id, new class_1747(registered, new class_1792.class_1793()));
        return registered;
    }

    public static void init() {}
}
