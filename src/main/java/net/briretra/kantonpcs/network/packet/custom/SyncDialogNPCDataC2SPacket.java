/*
 * Applies a client editor's changes to a dialog NPC on the server and echoes the resulting state
 * back. The payload is a target UUID plus an NBT compound, and the decoder turns a missing
 * compound into an empty one. The handler checks edit permission and finds the entity. It
 * deep-merges the incoming tags into the entity's current custom NBT and reloads the entity from
 * the result. It then applies the position, home, yaw, sitting, lock, look and heal fields
 * directly. Finally it rewrites the entity's NBT and sends it to the same player on the
 * server-to-client packet for the NPC's subtype.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.Set;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * npcData may hold any subset of the NPC's tags. Keys it leaves out keep their current values
 * after the merge.
 */
public record SyncDialogNPCDataC2SPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_8710.class_9154<SyncDialogNPCDataC2SPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "sync_dialog_npc_data"));

    /**
     * Encoding calls write() and decoding calls the buffer constructor, so both must keep the
     * UUID-then-compound order.
     */
    public static final class_9139<class_9129, SyncDialogNPCDataC2SPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    (buf) -> new SyncDialogNPCDataC2SPacket(buf)
            );

    /** Read ctor */
    public SyncDialogNPCDataC2SPacket(class_9129 buf) {
        this(buf.method_10790(), safeReadNbt(buf));
    }

    private static class_2487 safeReadNbt(class_9129 buf) {
        class_2487 nbt = buf.method_10798();
        return nbt == null ? new class_2487() : nbt; /* method_10798 may return null */
    }

    /** Write encoder */
    public void write(class_9129 buf) {
        buf.method_10797(this.npcUuid);
        // A null npcData is sent as an empty compound, so the receiver never has to deal with a
        // missing tag.
        buf.method_10794(this.npcData == null ? new class_2487() : this.npcData);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /* ===========================
       REGISTRATION (CLIENT -> SERVER)
       =========================== */

    public static void register() {
        // Register payload type for serialization
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        // Register server receiver (handles incoming packets on the logical server)
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            handle(payload, context);
        });
    }

    /* ===========================
       SERVER: HANDLE INCOMING SYNC
       =========================== */

    private static void handle(SyncDialogNPCDataC2SPacket pkt, ServerPlayNetworking.Context ctx) {
        ctx.server().execute(() -> {
            class_3222 player = ctx.player();
            // When requireNpcEdit returns false, this handler stops without sending a message of
            // its own.
            if (!KPermissions.requireNpcEdit(player)) return;

            class_3218 world = (class_3218) player.method_37908(); /* ServerWorld */

            // The lookup searches only the player's current world, so an NPC in another dimension
            // counts as not found. An entity of another type with this UUID is rejected the same
            // way.
            class_1297 e = world.method_14190(pkt.npcUuid());
            if (!(e instanceof DialogNPCEntity npc)) {
                player.method_7353(class_2561.method_43470("NPC not found."), false);
                return;
            }

            // 1) Merge incoming tags into current NBT
            class_2487 base = new class_2487();
            // Starting from the entity's own data lets omitted tags survive the reload. If both
            // writers throw, base may be left empty or only partly filled.
            try {
                npc.writeCustomDataToNbt(base, world.method_30349()); /* entity -> write to given NBT */
            } catch (Throwable ignored) {
                try { npc.method_5652(base); } catch (Throwable ignored2) {}
            }

            // Packet keys override or extend base; everything else keeps the entity's value.
            mergeInto(base, pkt.npcData());

            // 2) Apply merged NBT back to entity
            npc.method_5749(base);

            // inc is non-null for decoded packets because of safeReadNbt. The steps below run
            // after readNbt, so they win over whatever it set for the same keys.
            class_2487 inc = pkt.npcData();

            // Entity position (authoritative if client sent)
            if (inc.method_10573("EntityX", 6) && inc.method_10573("EntityY", 6) && inc.method_10573("EntityZ", 6)) {
                // This block runs only when all three coordinates are double tags. Velocity is
                // zeroed before the move so no leftover motion carries the entity off, and its yaw
                // and pitch are kept.
                double ex = inc.method_10574("EntityX");
                double ey = inc.method_10574("EntityY");
                double ez = inc.method_10574("EntityZ");
                npc.method_18799(class_243.field_1353); /* zero velocity */
                npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455()); /* position and angles */
            }

            // Home pos
            if (inc.method_10545("HomeX") && inc.method_10545("HomeY") && inc.method_10545("HomeZ")) {
                // A double tag is used as is. Otherwise the value is read as an int, and X and Z
                // get 0.5 added while Y does not. For example, ints 10, 64 and -3 give 10.5, 64.0
                // and -2.5.
                double hx = inc.method_10573("HomeX", 6) ? inc.method_10574("HomeX") : inc.method_10550("HomeX") + 0.5;
                double hy = inc.method_10573("HomeY", 6) ? inc.method_10574("HomeY") : inc.method_10550("HomeY");
                double hz = inc.method_10573("HomeZ", 6) ? inc.method_10574("HomeZ") : inc.method_10550("HomeZ") + 0.5;
                npc.setHomePos(hx, hy, hz);
            }

            // Home yaw (+ face it immediately)
            if (inc.method_10573("HomeYaw", 5)) {
                // HomeYaw must be a float tag. Failures when setting head or body yaw are ignored,
                // and the stored home yaw and the entity's yaw are still set.
                float yaw = inc.method_10583("HomeYaw");
                npc.setHomeYaw(yaw);
                npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), yaw, npc.method_36455());
                try { npc.method_5847(yaw); } catch (Throwable ignored4) {} /* head yaw */
                try { npc.method_5636(yaw); } catch (Throwable ignored5) {} /* body yaw */
            }

            // Sitting
            if (inc.method_10573("Sitting", 1)) {
                // The value is read only from a byte tag, the type used for booleans. A missing
                // key or another tag type leaves sitting unchanged.
                npc.setSitting(inc.method_10577("Sitting"));
            }

            // Lock / anchor
            if (inc.method_10573("LockPos", 1)) {
                // Locking turns off gravity and turns on noClip and the lock flag. Unlocking
                // reverses all three but leaves the last anchor and the velocity as they are.
                boolean lock = inc.method_10577("LockPos");
                npc.method_5875(lock); /* no gravity while locked */
                try { npc.field_5960 = lock; } catch (Throwable ignored) {} // noClip
                try { npc.setLockPos(lock); } catch (Throwable ignored) {}

                if (lock) {
                    // With client coordinates, the anchor is the spot the entity was just moved to
                    // above. Otherwise the anchor is the current position.
                    if (inc.method_10573("EntityX", 6) && inc.method_10573("EntityY", 6) && inc.method_10573("EntityZ", 6)) {
                        npc.setLockAnchor(new class_243(
                                inc.method_10574("EntityX"),
                                inc.method_10574("EntityY"),
                                inc.method_10574("EntityZ")
                        )); /* keep client-authored pose as anchor */
                    } else {
                        npc.setLockAnchor(new class_243(npc.method_23317(), npc.method_23318(), npc.method_23321()));
                    }
                }
                if (lock) npc.method_18799(class_243.field_1353);
            }

            // The flag is stored on the entity and mirrored as the command tag
            // kantonpcs:look_at_player. The tag is added for true and removed for false.
            if (inc.method_10573("LookAtPlayer", 1)) {
                boolean v = inc.method_10577("LookAtPlayer");
                npc.setLookAtPlayer(v);

                // Mirror the flag as a command tag
                if (v) {
                    npc.method_5780("kantonpcs:look_at_player");
                } else {
                    npc.method_5738("kantonpcs:look_at_player");
                }
            }

            if (inc.method_10573("HealAfterDialog", 1)) {
                npc.setHealAfterDialog(inc.method_10577("HealAfterDialog"));
            }

            // 3) Build authoritative S2C payload (full state)
            class_2487 out = new class_2487();
            // The NBT is written after every edit, so the echo shows the applied state and not the
            // client's request.
            try {
                npc.writeCustomDataToNbt(out, world.method_30349());
            } catch (Throwable ignored3) {
                try { npc.method_5652(out); } catch (Throwable ignored4) {}
            }

            // The checks run in order, so MartNPCEntity is matched before MoveTutorNPCEntity, and
            // every other DialogNPCEntity gets the dialog packet. A send failure is swallowed, and
            // the confirmation is still shown.
            try {
                // Send back on the packet matching the NPC type
                if (npc instanceof MartNPCEntity mart) {
                    SyncMartNPCDataS2CPacket.send(player, npc.method_5667(), out);
                } else if (npc instanceof MoveTutorNPCEntity) {
                    SyncMoveTutorNPCDataS2CPacket.send(player, npc.method_5667(), out);
                } else {
                    SyncDialogNPCDataS2CPacket.send(player, npc.method_5667(), out);
                }
            } catch (Throwable ignoredSend) {}

            // This message is shown as an overlay, because the second argument is true. The
            // not-found message goes to chat.
            player.method_7353(class_2561.method_43470("NPC updated."), true);
        });
    }

    /* ===========================
       PRIVATE HELPERS
       =========================== */

    private static void mergeInto(class_2487 into, class_2487 from) {
        // Nested compounds are merged key by key, while every other tag, lists included, replaces
        // the old value as a copy. For example, {A:{x:1,y:2},B:3} merged with {A:{y:5},C:7} gives
        // {A:{x:1,y:5},B:3,C:7}.
        if (from == null || from.method_33133()) return; /* method_33133 === isEmpty */
        Set<String> keys = from.method_10541(); /* getKeys() */
        for (String key : keys) {
            class_2520 incVal = from.method_10580(key); /* get() */
            if (incVal == null) continue;

            if (incVal instanceof class_2487 incCompound) {
                class_2520 baseVal = into.method_10580(key);
                // If the base value is missing or is not a compound, a copy of the incoming
                // compound replaces it whole.
                if (baseVal instanceof class_2487 baseCompound) {
                    mergeInto(baseCompound, incCompound);
                } else {
                    into.method_10566(key, incCompound.method_10553()); /* copy() */
                }
            } else {
                into.method_10566(key, incVal.method_10707()); /* copy() */
            }
        }
    }
}
