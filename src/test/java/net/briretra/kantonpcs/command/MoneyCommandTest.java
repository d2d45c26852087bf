/*
 * Runs the money commands as the single player and reads each answer from the last chat message.
 * It checks set, add, remove, get and reset, and the balance kept across a respawn and a server
 * restart. It also checks that a player at permission level 0 can only read the balance.
 * cachedMoney reads the balance straight from the player's persistent data, to show it matches
 * what the commands report.
 */
package net.briretra.kantonpcs.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.util.IEntityDataSaver;
import net.fabricmc.loader.impl.Launcher;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** J2 server side: the money commands, who may run them, and the balance across respawn and restart. */
class MoneyCommandTest extends PlayerTestBase {
    private static int cachedMoney(class_3222 player) {
        return ((IEntityDataSaver) player).kantoNpcs$getPersistentData().method_10550("money");
    }

    @Test
    void moneyCommandsRespawnAndRestart() {
        host.command("/kantonpcs money set 100");
        assertEquals("Set the money of Player to $100.", last());
        host.command("/kantonpcs money add 50");
        assertEquals("Added $50 to Player. New balance: $150.", last());
        host.command("/kantonpcs money remove 200 Player");
        // Removing 200 from a balance of 150 stops at 0 rather than going negative.
        assertEquals("Removed $200 from Player. New balance: $0.", last());
        host.command("/kantonpcs money set 70 Player");
        assertEquals(70, cachedMoney(host.player()));

        // Respawn: the new player entity keeps the balance.
        class_3222 old = host.player();
        // respawnPlayer makes a new player entity, so host.player() has to be read again
        // afterward.
        host.server().method_3760().respawnPlayer(old, false);
        host.tick(1);
        assertNotSame(old, host.player());
        assertEquals(70, cachedMoney(host.player()));
        host.command("/kantonpcs money get");
        assertEquals("Player has $70.", last());

        // Not an admin: get still answers, the changes are refused.
        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 0);
        // Reset and add are refused at level 0, so the last message is still the $70 answer from
        // get.
        host.command("/kantonpcs money reset");
        host.command("/kantonpcs money add 5 Player");
        host.command("/kantonpcs money get Player");
        assertEquals("Player has $70.", last());
        // Level 4 is restored before the restart so the reset afterward is allowed.
        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 4);

        // Kept in the world's state across a restart.
        host.stop();
        // The balance file is checked only after stop, once the world has been saved.
        assertTrue(Files.isRegularFile(gameDir.resolve("world/data/kantonpcs_money.dat")));
        host = Launcher.start(gameDir);
        host.command("/kantonpcs money get");
        assertEquals("Player has $70.", last());
        host.command("/kantonpcs money reset");
        assertEquals("Reset the money of Player.", last());
        assertEquals(0, cachedMoney(host.player()));
    }
}
