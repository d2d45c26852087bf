/*
 * Client-to-server notice that a dialog with a DialogNPCEntity has ended. The receiver finds the
 * NPC by UUID in a box within 64 of the player on each coordinate and calls
 * tryStartBattleAfterDialog. On a first win it then grants Pokémon rewards parsed from the NPC's
 * reward string through PokemonRewardUtil. register simply delegates to registerReceiver. A
 * repeated codec registration is tolerated, but the receiver is installed again on each call.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.util.PokemonRewardUtil;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DialogFinishedC2SPacket(UUID npcUuid) implements class_8710 {

    public static final class_8710.class_9154<DialogFinishedC2SPacket> ID = new class_8710.class_9154<>(
        class_2960.method_60655("kantonpcs", "dialog_finished")
    );

    public static final class_9139<class_9129, DialogFinishedC2SPacket> CODEC = class_9139.method_56438(
        (pkt, buf) -> write(pkt, buf),
        buf -> read(buf)
    );

    /**
     * write and read must mirror each other, and only the UUID travels in this payload.
     */
    private static void write(DialogFinishedC2SPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid);
    }

    private static DialogFinishedC2SPacket read(class_9129 buf) {
        return new DialogFinishedC2SPacket(buf.method_10790());
    }

    public static void registerReceiver() {
        try {
            PayloadTypeRegistry.playC2S().register(ID, CODEC);
        } catch (IllegalArgumentException ignored) {
            // Already registered
        }

        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, ctx) -> {
            ctx.server().execute(() -> {
                class_3222 player = ctx.player();

                if (player == null) return;

                // Each coordinate of the player is widened by 64 in both directions; for example,
                // 100 becomes the range 36 to 164.
                class_238 searchBox = new class_238(
                    player.method_23317() - 64, player.method_23318() - 64, player.method_23321() - 64,
                    player.method_23317() + 64, player.method_23318() + 64, player.method_23321() + 64
                );

                DialogNPCEntity npc = player.method_37908()
                    .method_8390(
                        DialogNPCEntity.class,
                        searchBox,
                        e -> e.method_5667().equals(packet.npcUuid())
                    )
                    .stream()
                    .findFirst()
                    .orElse(null);

                if (npc == null) {
                    KantoNpcs.LOGGER.warn(
                        "DialogFinished: Could not find DialogNPC with UUID {}",
                        packet.npcUuid()
                    );
                    return;
                }

                try {
                    // firstWin is captured before the battle attempt and is true only if the
                    // player had not yet won against this NPC.
                    final boolean firstWin = !npc.hasPlayerWon(player.method_5667());

                    npc.tryStartBattleAfterDialog(player);

                    // Rewards go out only when there was no earlier win and, after the call, the
                    // player counts as having won or isRewardResetAlways is set. For example, with
                    // no prior win, if the call records a win then rewards are delivered. A player
                    // who had already won gets nothing, even with isRewardResetAlways.
                    if (firstWin && (npc.hasPlayerWon(player.method_5667()) || npc.isRewardResetAlways())) {
                        deliverPokemonRewards(player, npc);
                    }
                } catch (Throwable t) {
                    // Throwables from the NPC calls are logged and not rethrown, so the server
                    // task ends cleanly.
                    KantoNpcs.LOGGER.error("DialogFinished: error running tryStartBattleAfterDialog", t);
                }
            });
        });
    }

    public static void register() {
        registerReceiver();
    }

    /**
     * The reward string is getRewardItemRaw when it is non-null and non-blank, otherwise
     * getRewardItemId. A throw from the raw getter also falls back to the id, and a blank result
     * grants nothing.
     */
    private static void deliverPokemonRewards(class_3222 player, DialogNPCEntity npc) {
        try {
            if (player == null || npc == null) return;

            String raw;
            try {
                raw = npc.getRewardItemRaw() != null && !npc.getRewardItemRaw().isBlank()
                    ? npc.getRewardItemRaw()
                    : npc.getRewardItemId();
            } catch (Throwable t) {
                raw = npc.getRewardItemId();
            }

            if (raw == null || raw.isBlank()) return;

            // A comma-separated list is split, and each trimmed token accepted by isPokemonSpec is
            // granted. For example, "a, ,b" yields "a" and "b", the empty middle token is skipped,
            // and tokens that are not specs are ignored here.
            if (raw.indexOf(',') >= 0) {
                String[] parts = raw.split(",");
                for (String part : parts) {
                    String tok = part == null ? "" : part.trim();
                    if (!tok.isEmpty() && PokemonRewardUtil.isPokemonSpec(tok)) {
                        PokemonRewardUtil.givePokemonSpecToPlayer(player, tok);
                    }
                }
            } else {
                String tok = raw.trim();
                if (!tok.isEmpty() && PokemonRewardUtil.isPokemonSpec(tok)) {
                    PokemonRewardUtil.givePokemonSpecToPlayer(player, tok);
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
