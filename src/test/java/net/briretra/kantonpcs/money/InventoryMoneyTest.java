/*
 * Sets the player's money by command, opens the inventory screen on the client and reads the last
 * rendered frame's text for the label and the amount. A tick after each command lets the balance
 * sync before the frame is read. Removing 234 from 1234 must then show $1000.
 */
package net.briretra.kantonpcs.money;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.briretra.kantonpcs.HostTestBase;
import net.minecraft.class_310;
import net.minecraft.class_490;

import org.junit.jupiter.api.Test;

/** J2, client half: the balance synced to the client shows in the inventory screen. */
class InventoryMoneyTest extends HostTestBase {
    @Test
    void inventoryShowsSyncedMoney() {
        class_310 client = class_310.method_1551();
        host.command("kantonpcs money set 1234");
        host.tick(1);
        client.method_1507(new class_490(client.field_1724));
        host.tick(1);
        assertTrue(client.lastFrameText().contains("Money"), client.lastFrameText().toString());
        assertTrue(client.lastFrameText().contains("$1234"), client.lastFrameText().toString());

        host.command("kantonpcs money remove 234");
        host.tick(1);
        assertTrue(client.lastFrameText().contains("$1000"), client.lastFrameText().toString());
    }
}
