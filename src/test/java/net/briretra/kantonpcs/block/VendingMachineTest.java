package net.briretra.kantonpcs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.HostTestBase;
import net.briretra.kantonpcs.block.custom.CeladonDeptStoreVendingMachineBlock;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.screen.custom.martnpc.MartNpcScreen;
import net.fabricmc.loader.impl.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_2680;

import org.junit.jupiter.api.Test;

/** J10: the vending machine is placed facing the player, two blocks tall, opens its shop through a hidden Mart NPC, and takes it away when broken. */
class VendingMachineTest extends HostTestBase {
    private static boolean filled(class_265 shape, double x, double y, double z) {
        return shape.method_1090().stream().anyMatch(b -> b.field_1323 < x && x < b.field_1320
                && b.field_1322 < y && y < b.field_1325 && b.field_1321 < z && z < b.field_1324);
    }

    private static List<MartNPCEntity> backing() {
        return host.world().method_8390(MartNPCEntity.class, new class_238(-10, 50, -10, 10, 80, 10),
                e -> e.method_5752().contains("kantonpcs_vending_backing"));
    }

    @Test
    void placeUseAndBreak() {
        // Placed by a player looking west: the machine faces east, back at the player.
        host.player().method_36456(90.0f);
        host.player().setStackInHand(class_1268.field_5808, new class_1799(KBlocks.CELADON_CITY_DEPT_STORE_VENDING_MACHINE.method_8389()));
        host.useItemOnBlock(new class_2338(-3, 63, 0), class_2350.field_11036);
        class_2338 pos = new class_2338(-3, 64, 0);
        class_2680 state = host.world().method_8320(pos);
        assertSame(KBlocks.CELADON_CITY_DEPT_STORE_VENDING_MACHINE, state.method_26204());
        assertEquals(class_2350.field_11034, state.method_11654(CeladonDeptStoreVendingMachineBlock.FACING));

        // Two blocks tall, with the slot recess on its east front.
        class_265 shape = ((CeladonDeptStoreVendingMachineBlock) state.method_26204()).method_9530(state, host.world(), pos, null);
        assertEquals(2.0, shape.method_1090().stream().mapToDouble(b -> b.field_1325).max().orElse(0), 1e-6);
        assertFalse(filled(shape, 15 / 16.0, 6 / 16.0, 10 / 16.0));
        assertTrue(filled(shape, 1 / 16.0, 6 / 16.0, 10 / 16.0));

        // Use: the vending shop opens on the client, backed by one hidden Mart NPC in the machine.
        host.player().setStackInHand(class_1268.field_5808, class_1799.field_8037);
        host.useItemOnBlock(pos, class_2350.field_11034);
        host.tick(1);
        assertInstanceOf(MartNpcScreen.class, host.client().field_1755);
        assertTrue(host.client().lastFrameText().contains("Vending Machine"), host.client().lastFrameText().toString());
        assertEquals(1, backing().size());
        MartNPCEntity npc = backing().get(0);
        UUID id = npc.method_5667();
        assertEquals(pos, npc.method_24515());
        host.client().method_1507(null);
        host.useItemOnBlock(pos, class_2350.field_11034);
        host.tick(1);
        assertInstanceOf(MartNpcScreen.class, host.client().field_1755);
        assertEquals(List.of(npc), backing());

        // After a restart the machine finds its NPC again.
        host.stop();
        host = Launcher.start(gameDir);
        host.useItemOnBlock(pos, class_2350.field_11034);
        assertEquals(1, backing().size());
        npc = backing().get(0);
        assertEquals(id, npc.method_5667());

        // Broken: the NPC goes with it.
        host.world().method_22352(pos, false);
        assertTrue(npc.method_31481());
        assertTrue(backing().isEmpty());
    }
}
