/*
 * Drives the NPC preset item through capture and spawn: a rival with a name and a stored team and
 * a battle NPC are spawned, then captured into presets, and one preset is spawned back. useOn uses
 * an item on a block and returns what appeared above it, and tooltip reads the first tooltip line.
 * Results are checked through last() messages, tooltips and the preset component. The test ends
 * with a refused spawn after the player's permission drops to 0.
 */
package net.briretra.kantonpcs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.item.components.KComponents;
import net.briretra.kantonpcs.rival.teams.storage.RivalNpcTeamsStorage;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3532;

import org.junit.jupiter.api.Test;

/** J8: the preset item captures an NPC (sneaking: into the held stack, else a new copy), names it, and spawns it back. */
class NpcPresetItemTest extends PlayerTestBase {
    /**
     * Uses the stack on the block at (x, 63, z) and returns the first entity of any kind in the
     * box just above it, or null when that box is empty; callers cast the result to the NPC class
     * they expect.
     */
    private static class_1297 useOn(class_1799 stack, int x, int z) {
        class_2338 block = new class_2338(x, 63, z);
        host.player().setStackInHand(class_1268.field_5808, stack);
        host.useItemOnBlock(block, class_2350.field_11036);
        List<class_1297> found = host.world().method_8390(class_1297.class, new class_238(block.method_10084()), e -> true);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Collects the item's tooltip lines for this stack and returns the text of the first; the
     * assertions rely on that line either naming the preset or saying none is saved.
     */
    private static String tooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        stack.method_7909().method_7851(stack, class_1792.class_9635.DEFAULT, lines, class_1836.BASIC);
        return lines.get(0).getString();
    }

    @Test
    void captureAndSpawnPresets() {
        RivalNPCEntity rival = (RivalNPCEntity) useOn(new class_1799(KItems.SPAWN_RIVAL_NPC), 3, 0);
        rival.setNpcName("Gary");
        RivalNpcTeamsStorage.Teams teams = new RivalNpcTeamsStorage.Teams();
        RivalNpcTeamsStorage.PokemonEntry pidgey = new RivalNpcTeamsStorage.PokemonEntry();
        pidgey.species = "pidgey";
        pidgey.level = 9;
        teams.fire.add(pidgey);
        // The teams are stored on the server under the rival's UUID, and the later spawn must
        // carry them over to the new NPC's UUID.
        RivalNpcTeamsStorage.get(host.server()).put(rival.method_5667(), teams);
        BattleNPCEntity battle = (BattleNPCEntity) useOn(new class_1799(KItems.SPAWN_BATTLE_NPC), -3, 0);

        // An empty preset neither spawns nor is used up.
        class_1799 preset = new class_1799(KItems.NPC_PRESET);
        assertEquals(null, useOn(preset, 0, 4));
        assertEquals("Item has no saved preset.", last());
        assertEquals("No preset saved", tooltip(preset));

        // Sneaking: the held stack takes the rival.
        host.player().setSneaking(true);
        assertEquals(class_1269.field_5812, host.interact(rival));
        host.player().setSneaking(false);
        assertEquals("NPC preset saved.", last());
        assertTrue(preset.method_57826(KComponents.NPC_PRESET));
        assertEquals("Preset: Gary", tooltip(preset));

        // Not sneaking: a new preset of the battle NPC goes to the inventory, the held one is kept.
        host.tick(1);
        host.interact(battle);
        assertEquals("NPC preset copied.", last());
        assertEquals("Preset: Gary", tooltip(host.player().method_6047()));
        // The new copy lands in inventory slot 1, while the held stack keeps the rival.
        class_1799 copy = host.player().method_31548().method_5438(1);
        assertTrue(copy.method_57826(KComponents.NPC_PRESET));
        assertEquals("Preset: Battle NPC", tooltip(copy));

        // The rival's preset spawns a rival with its name and teams, facing back at the player.
        host.player().method_36456(0f);
        RivalNPCEntity spawned = (RivalNPCEntity) useOn(preset, 0, 6);
        // The spawned NPC gets a fresh UUID, so its teams are found only if the spawn copied the
        // stored entry to that new key.
        assertNotEquals(rival.method_5667(), spawned.method_5667());
        assertEquals("Gary", spawned.getNpcName());
        assertEquals("pidgey", RivalNpcTeamsStorage.get(host.server()).get(spawned.method_5667()).fire.get(0).species);
        float north = class_2350.field_11043.method_10144();
        // With the player's yaw set to 0, the NPC must face north, back toward the player; each of
        // its three yaw values is compared with north's after method_15393 is applied to the
        // difference, within 1e-3.
        for (float yaw : new float[] {spawned.method_36454(), spawned.field_6283, spawned.field_6220}) {
            assertEquals(0f, class_3532.method_15393(yaw - north), 1e-3, "yaw " + yaw);
        }
        // Spawning does not use up the preset: the held stack still carries the component.
        assertTrue(preset.method_57826(KComponents.NPC_PRESET));

        // Not an admin: no spawn.
        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 0);
        assertEquals(null, useOn(copy, 0, -6));
        assertFalse(last().startsWith("NPC preset"));
    }
}
