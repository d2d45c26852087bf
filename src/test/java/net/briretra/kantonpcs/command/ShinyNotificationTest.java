/*
 * Drives the shiny-notification command as the test player and checks the saved setting and its
 * effect on broadcasts. Turned off, a trader-trade broadcast must leave the chat message count
 * unchanged. Turned back on, the command must confirm in chat and save true, and both the trade
 * and purchase broadcasts must post their lines in call order.
 */
package net.briretra.kantonpcs.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.briretra.kantonpcs.PlayerTestBase;
import net.briretra.kantonpcs.util.ShinyNotificationUtil;

import org.junit.jupiter.api.Test;

/** J4: /kantonpcs ShinyNotification switches and saves the setting that gates the shiny broadcast. */
class ShinyNotificationTest extends PlayerTestBase {
    @Test
    void commandSwitchesTheBroadcast() throws Exception {
        // The setting starts enabled, so the first command below really changes it.
        assertTrue(savedEnabled("shiny_notification"));
        Pokemon shiny = PokemonSpecies.INSTANCE.getByName("pikachu").create(5);
        shiny.setShiny(true);

        host.command("/kantonpcs ShinyNotification false");
        assertFalse(savedEnabled("shiny_notification"));
        int before = host.messages().size();
        ShinyNotificationUtil.broadcastTraderTrade(host.player(), shiny);
        // Comparing counts rather than text proves that no message of any kind was sent while the
        // setting was off.
        assertEquals(before, host.messages().size());

        host.command("/kantonpcs ShinyNotification true");
        List<String> messages = host.messages();
        assertEquals("Shiny notifications set to true.", messages.get(messages.size() - 1));
        assertTrue(savedEnabled("shiny_notification"));
        ShinyNotificationUtil.broadcastTraderTrade(host.player(), shiny);
        ShinyNotificationUtil.broadcastMartPurchase(host.player(), shiny);
        messages = host.messages();
        // The trade line is second to last because the purchase broadcast ran after it.
        assertEquals("Player got a shiny Pikachu in a trade!", messages.get(messages.size() - 2));
        assertEquals("Player bought a shiny Pikachu!", messages.get(messages.size() - 1));
    }
}
