package net.briretra.kantonpcs.rival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.briretra.kantonpcs.PlayerTestBase;

import org.junit.jupiter.api.Test;

/** J6: the starter is detected from party and PC every 40 ticks, kept in starter.json, and the rivalstarters commands. */
class RivalStartersTest extends PlayerTestBase {
    private static String savedKey() throws Exception {
        Path file = gameDir.resolve("world/kantonpcs/rival/starter.json");
        if (!Files.exists(file)) return null;
        JsonObject all = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        String id = host.player().method_5667().toString();
        return all.has(id) ? all.getAsJsonObject(id).get("key").getAsString() : null;
    }

    @Test
    void detectionAndCommands() throws Exception {
        // The joined player has an empty party; a Charmeleon is caught and the next run, within
        // 40 ticks, records the fire family.
        Cobblemon.INSTANCE.getStorage().getParty(host.player()).add(PokemonSpecies.INSTANCE.getByName("charmeleon").create(16));
        host.tick(40);
        assertEquals("FIRE", savedKey());
        host.command("/kantonpcs rivalstarters view");
        assertEquals("Starter: FIRE", last());

        host.command("/kantonpcs rivalstarters set water");
        assertEquals("WATER", savedKey());
        host.command("/kantonpcs rivalstarters view Player");
        assertEquals("Starter of Player: WATER", last());
        host.command("/kantonpcs rivalstarters list");
        List<String> messages = host.messages();
        assertTrue(messages.contains("WATER: 1") && messages.contains("SAVED TOTAL: 1"), messages.toString());

        // A Squirtle in the PC makes two families: detection leaves the starter unset.
        Cobblemon.INSTANCE.getStorage().getPC(host.player()).add(PokemonSpecies.INSTANCE.getByName("squirtle").create(5));
        host.command("/kantonpcs rivalstarters clear");
        assertEquals("Starter cleared for Player", last());
        host.tick(80);
        assertEquals(null, savedKey());
        host.command("/kantonpcs rivalstarters view");
        assertEquals("Starter: <none>", last());

        // With only the PC's Squirtle left, a scan records water at once; restart clears it again.
        Cobblemon.INSTANCE.getStorage().getParty(host.player()).set(0, null);
        host.command("/kantonpcs rivalstarters scan");
        assertEquals("WATER", savedKey());
        host.command("/kantonpcs rivalstarters restart");
        assertEquals("Rival starters restarted: 1 records cleared", last());
        assertEquals(null, savedKey());

        // Not an admin: refused.
        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 0);
        host.command("/kantonpcs rivalstarters set grass");
        assertFalse(last().startsWith("Starter set"), last());
        assertEquals(null, savedKey());
    }
}
