package net.briretra.kantonpcs.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.item.KItems;
import net.fabricmc.loader.impl.Launcher;
import net.minecraft.class_1282;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_5321;
import net.minecraft.class_8111;

import org.junit.jupiter.api.Test;

/** J26 server side: a spawned NPC holds its facing, can't be hurt or pushed, goes home, saves and loads, floats in water. */
class NpcEntityTest extends PlayerTestBase {
    private static void assertYaw(float expected, float actual) {
        assertEquals(0f, class_3532.method_15393(actual - expected), 1e-3, "yaw " + actual);
    }

    private static void assertAt(class_243 expected, BattleNPCEntity npc) {
        assertTrue(npc.method_19538().method_1022(expected) < 0.05, npc.method_19538() + " vs " + expected);
    }

    @Test
    void npcLifecycle() {
        float east = class_2350.field_11034.method_10144();
        host.player().method_36456(90.0f);
        BattleNPCEntity npc = spawn(KItems.SPAWN_BATTLE_NPC, 3, 0, BattleNPCEntity.class);
        UUID id = npc.method_5667();
        class_243 home = new class_243(3.5, 64, 0.5);

        // Facing held while it settles; the spawn tag is then dropped.
        host.tick(10);
        assertYaw(east, npc.method_36454());
        assertYaw(east, npc.field_6283);
        assertFalse(npc.method_5752().contains("kantonpcs_init_facing"));

        // Hurt by a player: refused. Pushed by a player standing in it: stays.
        class_5321<net.minecraft.class_8110> playerAttack = class_5321.of(class_8111.REGISTRY, class_2960.method_60656("player_attack"));
        assertFalse(npc.method_5643(new class_1282(playerAttack, host.player()), 5f));
        assertEquals(20f, npc.getHealth(), 1e-6);
        host.player().method_5808(3.3, 64, 0.6, 0f, 0f);
        host.tick(20);
        assertAt(home, npc);
        host.player().method_5808(0.5, 64, -6.5, 0f, 0f);

        // Moved off home: it goes back and turns to its home yaw; locked, it goes to its anchor.
        npc.method_5808(9.5, 64, 4.5, 0f, 0f);
        host.tick(300);
        assertAt(home, npc);
        assertYaw(east, npc.method_36454());
        class_243 anchor = new class_243(3.5, 64, 1.5);
        npc.setLockPos(true);
        npc.setLockAnchor(anchor);
        npc.method_5808(9.5, 64, 4.5, 0f, 0f);
        host.tick(300);
        assertAt(anchor, npc);

        // Saved and loaded with the world.
        npc.setNpcName("Brock");
        npc.setSitting(true);
        npc.setNpcSize(1.5f);
        host.stop();
        host = Launcher.start(gameDir);
        npc = (BattleNPCEntity) host.world().method_14190(id);
        assertEquals("Brock", npc.getNpcName());
        assertEquals("Brock", npc.method_5476().getString());
        assertTrue(npc.isSitting());
        assertEquals(class_4050.field_40118, npc.getPose());
        assertEquals(1.5f, npc.getNpcSize(), 1e-6);
        assertEquals(new class_2338(3, 64, 0), npc.getHomePos());
        assertYaw(east, npc.getHomeYaw());
        assertTrue(npc.isLockPos());

        // Floats up in water instead of sinking.
        npc.setLockPos(false);
        for (int y = 60; y < 67; y++) host.world().method_8501(new class_2338(3, y, 0), class_2246.field_10382.method_9564());
        npc.method_5808(3.5, 61, 0.5, east, 0f);
        host.tick(20);
        assertTrue(npc.method_23318() > 62, "y " + npc.method_23318());
    }
}
