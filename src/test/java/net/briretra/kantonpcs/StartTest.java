/*
 * Checks a single started host end to end. The config and world folders and the first-run default
 * files must exist in the game dir. The player's persistent data must survive being written out
 * with method_5647 and loaded with method_5651 into a second player built from the same server,
 * world and profile. A task put on the server's tick scheduler must run after one tick.
 */
package net.briretra.kantonpcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.briretra.kantonpcs.util.IEntityDataSaver;
import net.briretra.kantonpcs.util.ITickSchedulerAccess;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** J1 and J28: the mod loads with its first-run defaults, its mixins apply and the server schedules work. */
class StartTest extends HostTestBase {
    @Test
    void modLoadsWithItsMixins() {
        // Each folder name is passed as the assertion message, so a failure names the missing
        // folder.
        for (String dir : new String[] {"skins", "dialogs", "descriptions"}) {
            assertTrue(Files.isDirectory(gameDir.resolve("config/kantonpcs").resolve(dir)), dir);
        }
        assertTrue(Files.isDirectory(gameDir.resolve("world/kantonpcs/rival")));
        // the first-run defaults copied into the empty game dir
        for (String file : new String[] {"dialogs/en_us_arrays.json", "dialogs/pt_br_arrays.json",
                "descriptions/martnpc_desc_en_us.json", "skins/trainer.png"}) {
            assertTrue(Files.isRegularFile(gameDir.resolve("config/kantonpcs").resolve(file)), file);
        }

        class_3222 player = host.player();
        ((IEntityDataSaver) player).kantoNpcs$getPersistentData().method_10569("money", 42);
        class_2487 saved = player.method_5647(new class_2487());
        class_3222 copy = new class_3222(host.server(), host.world(), player.method_7334());
        copy.method_5651(saved);
        assertEquals(42, ((IEntityDataSaver) copy).kantoNpcs$getPersistentData().method_10550("money"));

        // The counter is a one-element array because the lambda may only capture effectively final
        // locals; a delay of 1 followed by one tick must run it exactly once.
        int[] ran = {0};
        ((ITickSchedulerAccess) host.server()).kantonpcs$getTickScheduler().schedule(() -> ran[0]++, 1);
        host.tick(1);
        assertEquals(1, ran[0]);
    }
}
