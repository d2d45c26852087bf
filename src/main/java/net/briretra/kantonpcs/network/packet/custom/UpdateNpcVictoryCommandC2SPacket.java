/*
 * Carries the command an NPC runs after a win or reward from the editing client to the server.
 * There the command is trimmed, stored on a battle or rival NPC, and the NPC's data is sent back
 * through UpdateNpcItemRewardC2SPacket.sendNpcSync, which picks the sync packet matching the NPC's
 * exact type. The payload type and the receiver are registered by two separate calls, and the type
 * has to be registered for the receiver to get its packets.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client request to set the command an NPC runs for the player after a win or reward, sent by the
 * item editor of every NPC type.
 */
public record UpdateNpcVictoryCommandC2SPacket(UUID npcUuid, String command) implements class_8710 {
    public static final class_8710.class_9154<UpdateNpcVictoryCommandC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "update_npc_victory_command"));

    public static final class_9139<class_9129, UpdateNpcVictoryCommandC2SPacket> CODEC =
            class_8710.method_56484(
                    (value, buf) -> value.write(buf),
                    UpdateNpcVictoryCommandC2SPacket::new
            );

    /**
     * Decoding constructor used by CODEC. It reads the UUID and then the command, in the order
     * write produces them.
     */
    public UpdateNpcVictoryCommandC2SPacket(class_9129 buf) {
        this(buf.method_10790(), buf.method_19772());
    }

    public void write(class_9129 buf) {
        buf.method_10797(npcUuid);
        // A null command goes out as "", which means no command.
        buf.method_10814(command == null ? "" : command);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerType() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }

    public static void registerReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> handle(pkt, ctx));
    }

    private static void handle(UpdateNpcVictoryCommandC2SPacket pkt, ServerPlayNetworking.Context ctx) {
        ctx.server().execute(() -> {
            class_3222 player = ctx.player();
            if (!KPermissions.requireNpcEdit(player)) return;

            class_3218 world = (class_3218) player.method_37908();
            class_1297 e = world.method_14190(pkt.npcUuid());
            // The server trims the text itself whatever the client sent, so "  say hi " is stored
            // as "say hi", and a command of only spaces becomes "", meaning no command.
            String command = pkt.command() == null ? "" : pkt.command().trim();
            // Mart, move tutor, trader and dialog NPCs all pass this BattleNPCEntity check. Any
            // other entity, or a null from the lookup of an unknown UUID, fails both checks and
            // gets the not-found message.
            if (e instanceof BattleNPCEntity npc) {
                npc.setOnVictoryCommand(command);
            } else if (e instanceof RivalNPCEntity rival) {
                rival.setOnVictoryCommand(command);
            } else {
                player.method_7353(class_2561.method_43470("NPC not found.").method_27692(class_124.field_1061), true);
                // Returning here skips the sync, because no NPC was changed.
                return;
            }
            // The sync checks RivalNPCEntity first and the BattleNPCEntity subclasses before plain
            // battle NPCs, so each client editor receives the packet of its own type.
            UpdateNpcItemRewardC2SPacket.sendNpcSync(player, world, e);
        });
    }
}
