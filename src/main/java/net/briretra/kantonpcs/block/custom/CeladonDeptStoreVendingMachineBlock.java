/*
 * Defines a two-block-tall vending machine that turns back toward the player who places it, picks
 * one of four precomputed outlines from its facing, and carries a VendingMachineBlockEntity. On
 * the server, using the block asks that entity to open for the server player. When the block is
 * replaced by a different block, the entity's NPC is discarded first, and then the base removal
 * logic runs. The FACING property links placement, outline selection and the default state.
 */
package net.briretra.kantonpcs.block.custom;

import net.briretra.kantonpcs.block.entity.VendingMachineBlockEntity;
import net.briretra.kantonpcs.util.ShapeUtil;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class CeladonDeptStoreVendingMachineBlock extends class_2248 implements class_2343 {

    /**
     * FACING is the single state property this block adds; placement sets it and outline selection
     * reads it.
     */
    public static final class_2753 FACING = class_2741.field_12481;

    // Outline for a north-facing machine; the other facings are rotated from it.
    private static final class_265 NORTH = class_259.method_17786(
        class_2248.method_9541(0, 2, 0, 16, 4, 16) ,
        class_2248.method_9541(13, 4, 0, 16, 8, 16),
        class_2248.method_9541(0, 4, 0, 7, 8, 16),
        class_2248.method_9541(6, 4, 6, 13, 8, 16),
        class_2248.method_9541(0, 8, 0, 16, 32, 16),
        class_2248.method_9541(12, 0, 0, 16, 2, 16),
        class_2248.method_9541(0, 0, 0, 4, 2, 16));
    /**
     * The rotated shapes are computed once at class load, so each outline query only picks a
     * cached shape. The boxes reach up to 32 pixels, so every outline extends a full block above
     * the block's position.
     */
    private static final class_265 EAST = ShapeUtil.rotateShape(NORTH, class_2350.field_11034);
    private static final class_265 SOUTH = ShapeUtil.rotateShape(NORTH, class_2350.field_11035);
    private static final class_265 WEST = ShapeUtil.rotateShape(NORTH, class_2350.field_11039);

    public CeladonDeptStoreVendingMachineBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default facing is north, which matches the NORTH outline that the switch falls back
        // to.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING must be registered here, or setting it in the constructor and in placement would
        // fail for an unknown property.
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Uses the opposite of the player's horizontal facing. For example, a player looking north
        // places a machine facing south, with its front toward them.
        return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_2350 facing = state.method_11654(FACING);
        // Any facing not matched here, which for a horizontal property can only be north, falls
        // through to the NORTH shape.
        return switch (facing) {
            case field_11034 -> EAST;
            case field_11035 -> SOUTH;
            case field_11039 -> WEST;
            default -> NORTH;
        };
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new VendingMachineBlockEntity(pos, state);
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The client returns the same result without reading the block entity, so only the server
        // opens the machine.
        if (world.method_8608()) return class_1269.field_5812;

        class_2586 be = world.method_8321(pos);
        // If the entity is missing or of another type, or the player is not a server player,
        // nothing opens, yet the same result is returned.
        if (be instanceof VendingMachineBlockEntity machine && player instanceof class_3222 serverPlayer) {
            machine.openFor(serverPlayer);
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Cleanup runs only when the block itself changes. When only its state changes, such as
        // the facing, both the NPC discard and the base call are skipped.
        if (!state.method_27852(newState.method_26204())) {
            if (!world.method_8608()) {
                class_2586 be = world.method_8321(pos);
                if (be instanceof VendingMachineBlockEntity machine) {
                    // The NPC is discarded before the base method is called, while the entity can
                    // still be read at this position.
                    machine.discardNpc();
                }
            }
            super.method_9536(state, world, pos, newState, moved);
        }
    }
}
