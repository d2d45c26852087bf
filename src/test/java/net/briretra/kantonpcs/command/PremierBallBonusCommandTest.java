package net.briretra.kantonpcs.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.briretra.kantonpcs.PlayerTestBase;

import org.junit.jupiter.api.Test;

/** J3: /kantonpcs premierballbonus shows the setting, sets and saves it, for admins only. */
class PremierBallBonusCommandTest extends PlayerTestBase {
    @Test
    void statusSetAndSave() throws Exception {
        // First start: the file holds the default, on.
        assertTrue(savedEnabled("premier_ball_bonus"));
        host.command("/kantonpcs premierballbonus");
        assertEquals("Premier Ball bonus enabled: true", last());

        host.command("/kantonpcs premierballbonus false");
        assertEquals("Premier Ball bonus set to false.", last());
        assertFalse(savedEnabled("premier_ball_bonus"));
        host.command("/kantonpcs premierballbonus");
        assertEquals("Premier Ball bonus enabled: false", last());

        // Not an admin: the command is refused and nothing changes.
        host.server().method_3760().setPermissionLevel(host.player().method_5667(), 0);
        host.command("/kantonpcs premierballbonus true");
        assertFalse(last().contains("set to"), last());
        assertFalse(savedEnabled("premier_ball_bonus"));
    }
}
