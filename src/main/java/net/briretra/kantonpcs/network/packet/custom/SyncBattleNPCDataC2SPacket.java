package net.briretra.kantonpcs.network.packet.custom;

import java.util.Set;
import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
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
 * Client-to-server edit of a BattleNPCEntity. It carries the target UUID plus a partial NBT
 * compound whose keys are laid over the NPC's current data.
 */
public record SyncBattleNPCDataC2SPacket(UUID npcUuid, class_2487 npcData) implements class_8710 {
    public static final class_8710.class_9154<SyncBattleNPCDataC2SPacket> ID =
            new class_8710.class_9154(class_2960.method_60655("kantonpcs", "sync_battle_npc_data"));

    public static final class_9139<class_9129, SyncBattleNPCDataC2SPacket> CODEC =
            class_8710.method_56484(
                    (packet, buf) -> packet.write(buf),
                    (buf) -> new SyncBattleNPCDataC2SPacket(buf)
            );

    // READ
    public SyncBattleNPCDataC2SPacket(class_9129 buf) {
        this(buf.method_10790(), safeReadNbt(buf));
    }

    /**
     * A null compound becomes an empty one, so npcData is never null on the server and the handler
     * can query it without checks.
     */
    private static class_2487 safeReadNbt(class_9129 buf) {
        class_2487 nbt = buf.method_10798();
        return nbt == null ? new class_2487() : nbt;
    }

    // WRITE
    public void write(class_9129 buf) {
        buf.method_10797(this.npcUuid);
        // A null npcData goes out as an empty compound, so a compound always follows the UUID on
        // the wire.
        buf.method_10794(this.npcData == null ? new class_2487() : this.npcData);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /* ===========================
       REGISTRATION (CLIENT -> SERVER)
       =========================== */

    /** Registers both the payload type and the receiver. */
    public static void register() {
        // 1) Tell Fabric about the payload type (required)
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        // 2) Register the receiver to process the payload
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            handle(payload, context);
        });
    }

    /* ===========================
       SERVER: HANDLE INCOMING SYNC
       =========================== */

    private static void handle(SyncBattleNPCDataC2SPacket pkt, ServerPlayNetworking.Context ctx) {
        // Server-side only
        ctx.server().execute(() -> {
            class_3222 player = ctx.player();
            // Everything here runs as a server-executor task. Without edit permission the request
            // is dropped: nothing is changed and nothing is sent back.
            if (!KPermissions.requireNpcEdit(player)) return; // permission check

            class_3218 world = (class_3218) player.method_37908();

            // The lookup covers only the sender's current world. An NPC in another dimension, or
            // an entity of another type, gets "NPC not found." in chat.
            class_1297 e = world.method_14190(pkt.npcUuid());
            if (!(e instanceof BattleNPCEntity npc)) {
                player.method_7353(class_2561.method_43470("NPC not found."), false);
                return;
            }

            // 1) Merge incoming tags into current NBT
            class_2487 base = new class_2487();
            // The current state is written out first, so keys missing from the payload keep their
            // values when the compound is read back. If the two-argument writer throws, the
            // one-argument writer is tried. If both fail, base stays partial or empty.
            try {
                // entity -> write to given NBT
                npc.writeCustomDataToNbt(base, world.method_30349());
            } catch (Throwable ignored) {
                // Fallback to the generic NBT writer
                try { npc.method_5652(base); } catch (Throwable ignored2) {}
            }

            // Merge, then read. The explicit fields below run afterwards and override whatever the
            // read set from the same keys.
            mergeInto(base, pkt.npcData());
            // 2) Apply merged NBT to entity
            npc.method_5749(base);
// Client-authoritative "EntityX/Y/Z" — apply if present
            class_2487 inc = pkt.npcData();
            // All three keys must be double tags (type 6). Velocity is zeroed before the teleport
            // so the NPC does not keep moving from its old spot. Current yaw and pitch are kept.
            if (inc.method_10573("EntityX", 6) && inc.method_10573("EntityY", 6) && inc.method_10573("EntityZ", 6)) {
                double ex = inc.method_10574("EntityX");
                double ey = inc.method_10574("EntityY");
                double ez = inc.method_10574("EntityZ");
                npc.method_18799(class_243.field_1353);
                npc.method_5808(ex, ey, ez, npc.method_36454(), npc.method_36455());
            }
            // 2.5) Apply HOME coordinates explicitly from client (double-precise if provided)
            if (inc.method_10545("HomeX") && inc.method_10545("HomeY") && inc.method_10545("HomeZ")) {
                // A key of any tag type counts as present. Doubles are used as is. Anything else
                // goes through the int getter, and X/Z get +0.5 for the block centre: HomeX 10 →
                // 10.5, HomeY 64 → 64.0.
                double hx = inc.method_10573("HomeX", 6) ? inc.method_10574("HomeX") : inc.method_10550("HomeX") + 0.5;
                double hy = inc.method_10573("HomeY", 6) ? inc.method_10574("HomeY") : inc.method_10550("HomeY");
                double hz = inc.method_10573("HomeZ", 6) ? inc.method_10574("HomeZ") : inc.method_10550("HomeZ") + 0.5;
                npc.setHomePos(hx, hy, hz);
            }

            // 2.7) Carry over HomeYaw if present (safe to ignore if not)
            if (inc.method_10573("HomeYaw", 5)) {
                // Only a float tag (type 5) is accepted. method_5808 at the current coordinates
                // keeps the position and changes the facing. Head and body yaw are set separately,
                // and their failures are ignored.
                float yaw = inc.method_10583("HomeYaw");
                npc.setHomeYaw(yaw);
                // also face that way
                npc.method_5808(npc.method_23317(), npc.method_23318(), npc.method_23321(), yaw, npc.method_36455());
                // update head/body yaw directly:
                try { npc.method_5847(yaw); } catch (Throwable ignored4) {} // headYaw
                try { npc.method_5636(yaw); } catch (Throwable ignored5) {} // bodyYaw
            }
            // 2.8) Sitting toggle
            if (inc.method_10573("Sitting", 1)) {
                // Boolean flags arrive as byte tags (type 1). A key of any other type leaves the
                // value untouched.
                npc.setSitting(inc.method_10577("Sitting"));
            }

            // 2.9) Lock toggle (+ keep current pos if locked)
            if (inc.method_10573("LockPos", 1)) {
                // Gravity, noClip and the NPC's own lock flag are all set from this one value.
                boolean lock = inc.method_10577("LockPos");

                // No gravity while locked
                npc.method_5875(lock);

                // noClip and the NPC's own lock flag follow the lock too
                try { npc.field_5960 = lock; } catch (Throwable ignored) {}
                try { npc.setLockPos(lock); } catch (Throwable ignored) {}

                if (lock) {
                    // Use client-provided anchor if present; otherwise current position
                    if (inc.method_10573("EntityX", 6) && inc.method_10573("EntityY", 6) && inc.method_10573("EntityZ", 6)) {
                        // These are the same EntityX/Y/Z doubles used for the teleport above, so
                        // the anchor matches the position just applied.
                        npc.setLockAnchor(new class_243(
                                inc.method_10574("EntityX"),
                                inc.method_10574("EntityY"),
                                inc.method_10574("EntityZ")
                        ));
                    } else {
                        npc.setLockAnchor(new class_243(npc.method_23317(), npc.method_23318(), npc.method_23321()));
                    }
                }


                // Clear current movement when locking (prevents drift/sliding)
                if (lock) npc.method_18799(class_243.field_1353);
            }

            // Written fresh after every change, so the reply reflects the explicit fields as well
            // as the merged ones. The writer fallback is the same as above.
            class_2487 out = new class_2487();
            try {
                // write to target NBT
                npc.writeCustomDataToNbt(out, world.method_30349());
            } catch (Throwable ignored3) {
                // Fallback to the generic NBT writer
                try { npc.method_5652(out); } catch (Throwable ignored4) {}
            }

            // Send the resulting state back to the editing client; keep this guarded
            try {
                // A failed send is swallowed, so the player still sees "NPC updated."
                SyncBattleNPCDataS2CPacket.send(player, npc.method_5667(), out);
            } catch (Throwable ignoredSend) {}

            // true puts the message on the action bar, unlike the chat message for a missing NPC.
            player.method_7353(class_2561.method_43470("NPC updated."), true);
        });
    }

    /* ===========================
       DEEP MERGE HELPER (SAFE)
       =========================== */

    private static void mergeInto(class_2487 into, class_2487 from) {
        // Deep merge. Nested compounds merge key by key; any other value, lists included, replaces
        // the old one wholesale as a copy. Keys are never removed, and null or empty input changes
        // nothing. Example: {A:{x:1,y:2}, L:[1,2]} + {A:{y:5}, L:[3]} → {A:{x:1,y:5}, L:[3]}.
        if (from == null || from.method_33133()) return;
        Set<String> keys = from.method_10541(); // key set
        for (String key : keys) {
            class_2520 incVal = from.method_10580(key);
            if (incVal == null) continue;

            if (incVal instanceof class_2487 incCompound) {
                // If “into” already has a compound under this key, merge recursively
                class_2520 baseVal = into.method_10580(key);
                // A compound that replaces a non-compound value or fills a missing key is copied,
                // so base never shares tags with the packet.
                if (baseVal instanceof class_2487 baseCompound) {
                    mergeInto(baseCompound, incCompound);
                } else {
                    // replace or create new compound
                    into.method_10566(key, incCompound.method_10553());
                }
            } else {
                // copy the element
                into.method_10566(key, incVal.method_10707());
            }
        }
    }
}
