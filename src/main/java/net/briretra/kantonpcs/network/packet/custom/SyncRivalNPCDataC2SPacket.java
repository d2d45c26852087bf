/*
 * Receives a client's edit of a rival NPC as a UUID plus an NBT compound and applies it on the
 * server thread, after an edit-permission check. The handler finds the entity by UUID in the
 * player's world and writes its current state to NBT. It merges the incoming keys over that state
 * and loads the result back into the entity. Position, home, yaw, sitting and lock keys are then
 * applied again through explicit setters, and a fresh snapshot goes back in a rival S2C packet
 * with a short status message. register installs both the payload type and the receiver.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncRivalNPCDataC2SPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {

    public static final class_8710.class_9154<SyncRivalNPCDataC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sync_rival_npc_data"));

    /**
     * write is an instance method, so the method reference takes the packet as receiver and the
     * buffer as argument.
     */
    public static final class_9139<class_9129, SyncRivalNPCDataC2SPacket> CODEC =
            class_8710.method_56484(SyncRivalNPCDataC2SPacket::write, SyncRivalNPCDataC2SPacket::new);

    public SyncRivalNPCDataC2SPacket(class_9129 buf) {
        this(buf.method_10790(), safeReadNbt(buf));
    }

    /**
     * A null read becomes an empty compound, so the handler can query npcData without null checks.
     */
    private static class_2487 safeReadNbt(class_9129 buf) {
        class_2487 nbt = buf.method_10798();
        return nbt == null ? new class_2487() : nbt;
    }

    public void write(class_9129 buf) {
        buf.method_10797(npcUuid);
        buf.method_10794(npcData == null ? new class_2487() : npcData);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, ctx) -> handle(packet, ctx));
    }

    private static void handle(SyncRivalNPCDataC2SPacket pkt, ServerPlayNetworking.Context ctx) {
        ctx.server().execute(() -> {
            // The permission check runs inside the server task; a player without edit permission
            // gets nothing applied and no reply.
            class_3222 player = ctx.player();

            if (!KPermissions.requireNpcEdit(player))
                return;

            class_3218 world = (class_3218) player.method_37908();
            // A UUID with no loaded entity, or one that is not a rival NPC, falls through to the
            // not-found message.
            class_1297 e = world.method_14190(pkt.npcUuid());

            if (e instanceof RivalNPCEntity npc) {
                // Build a full NBT base for the entity (keeps all fields), then merge pkt.npcData() into it.
                class_2487 base = new class_2487();
                try {
                    // The snapshot holds the entity's existing fields, so keys missing from the
                    // packet load back as their current values.
                    npc.writeCustomDataToNbt(base, world.method_30349());
                } catch (Throwable ignored) {
                    // fallback: the one-argument writer
                    try {
                        npc.method_5652(base);
                    } catch (Throwable ignored2) {
                        // if that also fails, base remains empty and we'll still apply incoming values.
                    }
                }

                // Merge incoming packet data into base (incoming keys override/handled explicitly).
                mergeInto(base, pkt.npcData());

                // Read back the merged values using `base` as input.
                npc.method_5749(base);

                // This runs only when all three coordinates are doubles (tag type 6); a partial
                // set leaves the position alone. Velocity is cleared before the move, and the
                // current yaw and pitch are kept.
                if (pkt.npcData.method_10573("EntityX", 6) && pkt.npcData.method_10573("EntityY", 6) && pkt.npcData.method_10573("EntityZ", 6)) {
                    double ex = pkt.npcData.method_10574("EntityX");
                    double ey = pkt.npcData.method_10574("EntityY");
                    double ez = pkt.npcData.method_10574("EntityZ");
                    npc.method_18799(class_243.field_1353);
                    npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455());
                }

                // Presence is checked for any tag type. Each axis is then read as a double, or
                // else as an int, with X and Z offset to the block centre. For example, HomeX 10,
                // HomeY 64 and HomeZ -3 as ints give a home of 10.5, 64.0, -2.5.
                if (pkt.npcData.method_10545("HomeX") && pkt.npcData.method_10545("HomeY") && pkt.npcData.method_10545("HomeZ")) {
                    // suporte simples: se for double usamos getDouble, senão getInt -> double (X/Z no centro do bloco)
                    double hx = pkt.npcData.method_10573("HomeX", 6) ? pkt.npcData.method_10574("HomeX") : (double) pkt.npcData.method_10550("HomeX") + 0.5;
                    double hy = pkt.npcData.method_10573("HomeY", 6) ? pkt.npcData.method_10574("HomeY") : (double) pkt.npcData.method_10550("HomeY");
                    double hz = pkt.npcData.method_10573("HomeZ", 6) ? pkt.npcData.method_10574("HomeZ") : (double) pkt.npcData.method_10550("HomeZ") + 0.5;
                    npc.setHomePos(hx, hy, hz);
                }

                // The yaw becomes the home yaw and is also applied to the entity's rotation,
                // keeping its position and pitch. The two further yaw setters are guarded
                // separately, so a failure in one does not skip the other.
                if (pkt.npcData.method_10573("HomeYaw", 5)) {
                    float yaw = pkt.npcData.method_10583("HomeYaw");
                    npc.setHomeYaw(yaw);
                    npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), yaw, npc.method_36455());
                    try {
                        npc.method_5847(yaw);
                    } catch (Throwable ignored) {
                    }
                    try {
                        npc.method_5636(yaw);
                    } catch (Throwable ignored) {
                    }
                }

                if (pkt.npcData.method_10573("Sitting", 1)) {
                    npc.setSitting(pkt.npcData.method_10577("Sitting"));
                }

                // The lock flag goes to three setters, the last two each guarded. With the lock
                // on, the anchor is the packet's double coordinates if all three exist, otherwise
                // the current position, and velocity is zeroed. With the lock off, the anchor and
                // velocity stay as they are.
                if (pkt.npcData.method_10573("LockPos", 1)) {
                    boolean lock = pkt.npcData.method_10577("LockPos");
                    npc.method_5875(lock);
                    try {
                        npc.field_5960 = lock;
                    } catch (Throwable ignored) {
                    }
                    try {
                        npc.setLockPos(lock);
                    } catch (Throwable ignored) {
                    }

                    if (lock) {
                        if (pkt.npcData.method_10573("EntityX", 6)
                                && pkt.npcData.method_10573("EntityY", 6)
                                && pkt.npcData.method_10573("EntityZ", 6)) {
                            npc.setLockAnchor(new class_243(
                                    pkt.npcData.method_10574("EntityX"),
                                    pkt.npcData.method_10574("EntityY"),
                                    pkt.npcData.method_10574("EntityZ")
                            ));
                        } else {
                            npc.setLockAnchor(new class_243(npc.method_23317(), npc.method_23318(), npc.method_23321()));
                        }
                    }

                    if (lock) {
                        npc.method_18799(class_243.field_1353);
                    }
                }

                // The snapshot is written after every change, so the reply reflects both the
                // merged state and the explicit setters. If both writers throw, an empty compound
                // is still sent.
                class_2487 out = new class_2487();
                try {
                    // Prefer writeCustomDataToNbt (original authoritative serializer for custom fields).
                    npc.writeCustomDataToNbt(out, world.method_30349());
                } catch (Throwable ignored) {
                    // Fall back to the one-argument writer.
                    try {
                        npc.method_5652(out);
                    } catch (Throwable ignored2) {
                        // last resort: leave out empty (we at least applied changes server-side)
                    }
                }
                // A send failure is swallowed, so the player still gets the confirmation message.
                try {
                    SyncRivalNPCDataS2CPacket.send(player, npc.method_5667(), out);
                } catch (Throwable ignored) {
                }

                player.method_7353(class_2561.method_43470("NPC updated."), true);
            } else {
                player.method_7353(class_2561.method_43470("NPC not found."), false);
            }
        });
    }
    /**
     * Null or empty input leaves into unchanged. Nested compounds merge key by key through
     * recursion, and any other tag, lists included, replaces the entry under the same key. For
     * example, into {A:{x:1,y:2},B:3} merged with {A:{y:5},B:4,C:{z:1}} gives
     * {A:{x:1,y:5},B:4,C:{z:1}}.
     */
    private static void mergeInto(class_2487 into, class_2487 from) {
        if (from == null || from.method_33133()) return;
        for (String key : from.method_10541()) {
            var incKey = from.method_10580(key);
            if (incKey == null) continue;
            if (incKey instanceof class_2487 incKeyCompound) {
                var existingKey = into.method_10580(key);
                if (existingKey instanceof class_2487 existingCompound) {
                    mergeInto(existingCompound, incKeyCompound);
                } else {
                    into.method_10566(key, incKeyCompound.method_10553());
                }
            } else {
                into.method_10566(key, incKey.method_10707());
            }
        }
    }
}
