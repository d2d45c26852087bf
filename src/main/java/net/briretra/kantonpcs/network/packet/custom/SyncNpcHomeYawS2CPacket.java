/*
 * Tells a client the home yaw of an NPC, identified by its integer entity id, as the id followed
 * by a float. register is guarded so that only the first successful call registers the payload
 * type, and later calls return at once.
 */
package net.briretra.kantonpcs.network.packet.custom;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> Client: sync NPC home yaw.
 */
public record SyncNpcHomeYawS2CPacket(int entityId, float homeYaw) implements class_8710 {

    public static final class_2960 PACKET_ID = class_2960.method_60655("kantonpcs", "sync_npc_home_yaw");
    public static final class_8710.class_9154<SyncNpcHomeYawS2CPacket> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * This flag is set only after registration succeeds. It is volatile so that the unsynchronized
     * first check sees a write made under the lock by another thread.
     */
    private static volatile boolean REGISTERED = false;

    public static final class_9139<class_9129, SyncNpcHomeYawS2CPacket> CODEC =
            class_9139.method_56437(
                    (class_9129 buf, SyncNpcHomeYawS2CPacket pkt) -> {
                        buf.method_10804(pkt.entityId());
                        buf.method_52941(pkt.homeYaw());
                    },
                    (class_9129 buf) -> new SyncNpcHomeYawS2CPacket(
                            buf.method_10816(),
                            buf.readFloat()
                    )
            );

    public static void register() {
        if (REGISTERED) return;
        synchronized (SyncNpcHomeYawS2CPacket.class) {
            // The flag is checked again inside the lock because another thread may have registered
            // between the first check and taking the monitor. If registration throws, the flag
            // stays false and a later call tries again.
            if (REGISTERED) return;
            PayloadTypeRegistry.playS2C().register(ID, CODEC);
            REGISTERED = true;
        }
    }

    public static void send(class_3222 player, int entityId, float homeYaw) {
        ServerPlayNetworking.send(player, new SyncNpcHomeYawS2CPacket(entityId, homeYaw));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
