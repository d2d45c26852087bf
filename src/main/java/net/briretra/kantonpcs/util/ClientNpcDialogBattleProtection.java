/*
 * Tracks one NPC dialog session for the server by sending BattleDialogProtectionC2SPacket actions:
 * 0 on open, 1 as a heartbeat every tenth tick while open, and 2 on close. open() must come first;
 * tick() and close() do nothing until it has run, and a null UUID disables every send.
 */
package net.briretra.kantonpcs.util;

import java.util.UUID;

import net.briretra.kantonpcs.network.packet.custom.BattleDialogProtectionC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public final class ClientNpcDialogBattleProtection {

    private final UUID npcUuid;
    private boolean opened = false;
    private int heartbeatTicks = 0;

    public ClientNpcDialogBattleProtection(UUID npcUuid) {
        this.npcUuid = npcUuid;
    }

    public void open() {
        if (opened || npcUuid == null) {
            return;
        }

        // action 0: open
        ClientPlayNetworking.send(new BattleDialogProtectionC2SPacket(
                npcUuid,
                (byte) 0
        ));

        opened = true;
        heartbeatTicks = 0;
    }

    public void tick() {
        if (!opened || npcUuid == null) {
            return;
        }

        heartbeatTicks++;

        // The counter is reset to 0 by open(), so the first heartbeat goes out on the tenth tick()
        // call and then every ten calls after that.
        if (heartbeatTicks >= 10) {
            heartbeatTicks = 0;

            // action 1: heartbeat
            ClientPlayNetworking.send(new BattleDialogProtectionC2SPacket(
                    npcUuid,
                    (byte) 1
            ));
        }
    }

    public void close() {
        if (!opened || npcUuid == null) {
            return;
        }

        // action 2: close
        ClientPlayNetworking.send(new BattleDialogProtectionC2SPacket(
                npcUuid,
                (byte) 2
        ));

        // Clearing the flag stops heartbeats and lets a later open() send action 0 again.
        opened = false;
    }
}
