package net.briretra.kantonpcs.block.entity;

import java.util.List;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.block.custom.CeladonDeptStoreVendingMachineBlock;
import net.briretra.kantonpcs.entity.KEntities;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.network.packet.custom.OpenVendingMachineShopScreenS2CPacket;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

/**
 * The vending machine's shop is a Mart NPC hidden inside the machine: it holds the stock and the
 * sell prices, and the mart packets find it by UUID near the player like any other Mart NPC. The
 * NPC carries the tag kantonpcs_vending_backing (MartNPCRenderer skips it) and stands at the
 * machine's own block, where it is found again after a reload, so the block entity stores nothing.
 */
public class VendingMachineBlockEntity extends class_2586 {
    private static final String BACKING_TAG = "kantonpcs_vending_backing";

    public VendingMachineBlockEntity(class_2338 pos, class_2680 state) {
        super(KBlockEntities.VENDING_MACHINE, pos, state);
    }

    /**
     * Opens the machine's shop screen for the player, spawning the backing NPC first when the
     * machine has none yet.
     */
    public void openFor(class_3222 player) {
        MartNPCEntity npc = findNpc(player.method_51469());
        if (npc == null) npc = spawnNpc(player.method_51469());
        if (npc == null) {
            player.method_7353(class_2561.method_43470("This vending machine is out of order.").method_27692(class_124.field_1061), true);
            return;
        }
        OpenVendingMachineShopScreenS2CPacket.send(player, npc.method_5667());
    }

    /** Removes the backing NPC, when the machine is broken or replaced. */
    public void discardNpc() {
        class_1937 world = this.method_10997();
        if (!(world instanceof class_3218 serverWorld)) return;
        for (MartNPCEntity npc : findNpcs(serverWorld)) {
            npc.method_31472();
        }
    }

    private MartNPCEntity findNpc(class_3218 world) {
        List<MartNPCEntity> found = findNpcs(world);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Tagged Mart NPCs standing in this machine's block. The block position is compared too, so
     * a neighbouring machine's NPC is never taken.
     */
    private List<MartNPCEntity> findNpcs(class_3218 world) {
        class_2338 machinePos = this.method_11016();
        return world.method_8390(MartNPCEntity.class, new class_238(machinePos),
                e -> e.method_5752().contains(BACKING_TAG) && e.method_24515().equals(machinePos));
    }

    private MartNPCEntity spawnNpc(class_3218 world) {
        class_2338 machinePos = this.method_11016();
        float yaw = world.method_8320(machinePos).method_11654(CeladonDeptStoreVendingMachineBlock.FACING).method_10144();
        class_243 at = new class_243(machinePos.method_10263() + 0.5, machinePos.method_10264(), machinePos.method_10260() + 0.5);
        class_1297 spawned = KEntities.MART_NPC.method_5899(world, npc -> {
            npc.method_5780(BACKING_TAG);
            npc.method_5808(at.field_1352, at.field_1351, at.field_1350, yaw, 0.0f);
            // Pinned where it stands: no gravity, no collision, and the mart's position lock
            // snaps it back to the anchor if anything moves it.
            npc.method_5875(true);
            npc.field_5960 = true;
            npc.setLockPos(true);
            npc.setLockPosFlag(true);
            npc.setLockAnchor(at);
            npc.setHomePos(machinePos);
            npc.setHomeYaw(yaw);
            npc.method_5971();
        }, machinePos, class_3730.field_16465, false, false);
        if (!(spawned instanceof MartNPCEntity npc)) {
            KantoNpcs.LOGGER.warn("[KantoNPCs] Could not spawn the vending machine NPC at {}", machinePos);
            return null;
        }
        // Applied again after the spawn call, in case the spawn itself moved or turned it.
        npc.method_5808(at.field_1352, at.field_1351, at.field_1350, yaw, 0.0f);
        return npc;
    }
}
