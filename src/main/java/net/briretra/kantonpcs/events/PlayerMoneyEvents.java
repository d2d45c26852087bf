/*
 * Keeps each player's money stored and mirrored to their client. On the respawn copy, the old
 * player's amount moves to the new player object and is sent. On join, the stored value is
 * migrated, set to 0 when absent, and then sent.
 */
package net.briretra.kantonpcs.events;

import net.briretra.kantonpcs.network.packet.custom.SyncPlayerMoneyS2CPacket;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

public class PlayerMoneyEvents {

    public static void register() {
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // The value returned by the copy is what gets synced, so the client sees the copied
            // amount.
            int saved = PlayerMoneyManager.copyMoneyAfterRespawn(oldPlayer, newPlayer);
            SyncPlayerMoneyS2CPacket.send(newPlayer, saved);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            PlayerMoneyManager.migrateIfNeeded(player);

            if (!PlayerMoneyManager.hasMoney(player)) {
                PlayerMoneyManager.setMoney(player, 0);
            }

            SyncPlayerMoneyS2CPacket.send(player, PlayerMoneyManager.getMoney(player));
        });
    }
}
