/*
 * Client-to-server yes-or-no answer to a dialog question, tied to an NPC UUID. register adds the
 * C2S codec and installs the receiver. On the server thread, the receiver first searches around
 * the sender for a DialogNPCEntity with that UUID, then for a MoveTutorNPCEntity. It stores the
 * answer on the first match under the player's UUID, or logs a warning if neither is found.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DialogAnswerSelectedC2SPacket(UUID npcUuid, boolean yes) implements class_8710 {

    public static final class_8710.class_9154<DialogAnswerSelectedC2SPacket> ID = new class_8710.class_9154<>(
        class_2960.method_60655("kantonpcs", "dialog_answer_selected_c2s")
    );

    public static final class_9139<class_9129, DialogAnswerSelectedC2SPacket> CODEC = class_9139.method_56438(
        (value, buf) -> {
            buf.method_10797(value.npcUuid());
            buf.method_52964(value.yes());
        },
        buf -> new DialogAnswerSelectedC2SPacket(buf.method_10790(), buf.readBoolean())
    );

    public static void register() {
        // Register C2S codec
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        // Handle incoming packets
        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) -> {
            // The task is queued on the server obtained from the player (method_5682), not on the
            // server from the context.
            context.player().method_5682().execute(() -> {
                class_3222 player = context.player();
                if (player == null) return;

                class_1937 level = player.method_37908();
                // Both lookups below share this box, which is built around the player's block
                // position with a margin of 1000.0. An NPC outside the box counts as not found.
                class_238 near = new class_238(player.method_24515()).method_1014(1000.0D);

                // First, try to find a normal DialogNPC
                DialogNPCEntity dialogNpc = level.method_8390(
                        DialogNPCEntity.class, near, e -> e.method_5667().equals(packet.npcUuid())
                ).stream().findFirst().orElse(null);

                // The dialog NPC is checked first and the return ends the handler, so the tutor
                // search only runs when no DialogNPCEntity matched.
                if (dialogNpc != null) {
                    // The answer is recorded against the sender's UUID, so the NPC receives which
                    // player answered along with the value.
                    dialogNpc.setLastAnswerYes(player.method_5667(), packet.yes());
                    return;
                }

                // If not found, try MoveTutorNPCEntity
                MoveTutorNPCEntity tutor = level.method_8390(
                        MoveTutorNPCEntity.class, near, e -> e.method_5667().equals(packet.npcUuid())
                ).stream().findFirst().orElse(null);

                if (tutor != null) {
                    tutor.setLastAnswerYes(player.method_5667(), packet.yes());
                    return;
                }

                // Neither found: log a warning
                KantoNpcs.LOGGER.warn("DialogAnswerSelected: Could not find NPC with UUID {}", packet.npcUuid());
            });
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
