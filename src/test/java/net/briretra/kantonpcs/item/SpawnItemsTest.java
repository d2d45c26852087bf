/*
 * Uses each of the six spawn items on its own block as an admin. Each use must produce exactly one
 * NPC of the matching class above the block, centred on it, facing back at the player and with its
 * home set. The items and types arrays are parallel and are paired by index. The test then checks
 * that outside creative a stack shrinks by one per spawn, and that without admin permission the
 * use is refused with a message and nothing spawns.
 */
package net.briretra.kantonpcs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.briretra.kantonpcs.HostTestBase;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;

import org.junit.jupiter.api.Test;

/** J7: each spawn item, used on a block by an admin, spawns its NPC above it facing the player; others are refused. */
class SpawnItemsTest extends HostTestBase {
    /**
     * Returns every entity inside the box of the block above, leaving out only the player, so a
     * stray or duplicate spawn is counted as well.
     */
    private static List<class_1297> npcsAbove(class_2338 block) {
        return host.world().method_8390(class_1297.class, new class_238(block.method_10084()), e -> e != host.player());
    }

    @Test
    void spawnItemsSpawnTheirNpc() {
        class_1792[] items = {KItems.SPAWN_BATTLE_NPC, KItems.SPAWN_RIVAL_NPC, KItems.SPAWN_DIALOG_NPC,
                KItems.SPAWN_TRADER_NPC, KItems.SPAWN_MART_NPC, KItems.SPAWN_MOVETUTOR_NPC};
        Class<?>[] types = {BattleNPCEntity.class, RivalNPCEntity.class, DialogNPCEntity.class,
                TraderNPCEntity.class, MartNPCEntity.class, MoveTutorNPCEntity.class};
        // The player looks west, so each NPC faces east, back at the player.
        host.player().method_36456(90.0f);
        float east = class_2350.field_11034.method_10144();
        for (int i = 0; i < items.length; i++) {
            // The blocks sit 3 apart along z, so each search box holds only its own NPC; for i = 2
            // the block is (-3, 63, 6).
            class_2338 block = new class_2338(-3, 63, 3 * i);
            host.player().setStackInHand(class_1268.field_5808, new class_1799(items[i]));
            assertEquals(class_1269.field_21466, host.useItemOnBlock(block, class_2350.field_11036));
            List<class_1297> spawned = npcsAbove(block);
            assertEquals(1, spawned.size(), types[i].toString());
            class_1297 npc = spawned.get(0);
            assertSame(types[i], npc.getClass());
            // The NPC stands at the centre of the block above: for i = 2, x = -3 + 0.5 = -2.5, y =
            // 63 + 1 = 64 and z = 6 + 0.5 = 6.5.
            assertEquals(-2.5, npc.method_23317(), 1e-6);
            assertEquals(64.0, npc.method_23318(), 1e-6);
            assertEquals(3 * i + 0.5, npc.method_23321(), 1e-6);
            assertEquals(east, npc.method_36454(), 1e-3);
            // Battle NPCs are also checked for their home yaw; every other type is read through
            // RivalNPCEntity for its home position.
            if (npc instanceof BattleNPCEntity b) {
                assertEquals(block.method_10084(), b.getHomePos());
                assertEquals(east, b.getHomeYaw(), 1e-3);
            } else {
                assertEquals(block.method_10084(), ((RivalNPCEntity) npc).getHomePos());
            }
        }

        // Out of creative, each spawn uses one item.
        host.player().setCreative(false);
        class_1799 two = new class_1799(KItems.SPAWN_DIALOG_NPC, 2);
        host.player().setStackInHand(class_1268.field_5808, two);
        host.useItemOnBlock(new class_2338(-6, 63, 0), class_2350.field_11036);
        // A stack of two drops to one after a single use, which shows that the item is spent when
        // the player is not in creative.
        assertEquals(1, two.method_7947());
        assertEquals(1, npcsAbove(new class_2338(-6, 63, 0)).size());

        // Not an admin: refused with a message, nothing spawns.
        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 0);
        class_2338 block = new class_2338(5, 63, 5);
        host.player().setStackInHand(class_1268.field_5808, new class_1799(KItems.SPAWN_BATTLE_NPC));
        assertEquals(class_1269.field_5814, host.useItemOnBlock(block, class_2350.field_11036));
        assertTrue(npcsAbove(block).isEmpty());
        List<String> messages = host.messages();
        assertEquals("You need admin permission to do that.", messages.get(messages.size() - 1));
    }
}
