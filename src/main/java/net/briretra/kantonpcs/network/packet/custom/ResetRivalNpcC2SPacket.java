/*
 * Handles a client request to reset one rival NPC near the sender. The receiver set up in
 * register() decodes a UUID, checks edit permission and finds the matching RivalNPCEntity within
 * 64 blocks. It then resets that NPC, stops its navigation, moves it to its home position and
 * pushes its serialized data back through SyncRivalNPCDataS2CPacket. register() has to run before
 * any such payload arrives, because it both registers the C2S type with CODEC and installs the
 * receiver. The steps run in a fixed order so that the sync snapshot reflects both the reset and
 * the home position.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S: reseta o NPC próximo ao jogador:
 * - reseta a batalha do NPC
 * - zera wins
 * - volta o NPC para seu home
 * - atualiza o client via SyncRivalNPCDataS2CPacket
 */
public record ResetRivalNpcC2SPacket(UUID npcUuid) implements class_8710 {

    /**
     * Identifier kantonpcs:reset_rival_npc; the client must send under this same type for the
     * receiver to match.
     */
    public static final class_8710.class_9154<ResetRivalNpcC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "reset_rival_npc"));

    /**
     * The payload carries only the NPC's UUID, written and read back as one value, so encoder and
     * decoder stay symmetric.
     */
    public static final class_9139<class_9129, ResetRivalNpcC2SPacket> CODEC =
            class_9139.method_56438(
                    (pkt, buf) -> buf.method_10797(pkt.npcUuid()),
                    buf -> new ResetRivalNpcC2SPacket(buf.method_10790())
            );

    @SuppressWarnings("unchecked")
    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> {
            // All work is handed to an executor reached from the player, so the permission check,
            // the entity search and the entity changes run in that task rather than in the
            // receiver callback itself.
            ctx.player().field_13995.execute(() -> {
                class_3222 player = ctx.player();

                // ===== Gate de permissão (server-side) =====
                if (!KPermissions.requireNpcEdit(player)) return;
                // ==========================================

                // Busca o NPC nas proximidades (64 blocos)
                class_238 box = new class_238(
                        player.method_23317() - 64, player.method_23318() - 64, player.method_23321() - 64,
                        player.method_23317() + 64, player.method_23318() + 64, player.method_23321() + 64
                );
                // The predicate accepts every RivalNPCEntity in the box, and selection by UUID
                // happens afterwards; for a player at x=100 the box spans x from 36 to 164.
                List<RivalNPCEntity> list = player.method_37908()
                        .method_8390(RivalNPCEntity.class, box, e -> true);

                // If several entities share the UUID, the first in list order is used; an NPC more
                // than 64 blocks away on any axis is not found.
                RivalNPCEntity npc = list.stream()
                        .filter(e -> e.method_5667().equals(pkt.npcUuid()))
                        .findFirst()
                        .orElse(null);

                // A missing NPC only logs a warning; the player gets no chat feedback and nothing
                // is changed.
                if (npc == null) {
                    KantoNpcs.LOGGER.warn("[ResetBattleNpcC2S] NPC {} not found near {}",
                            pkt.npcUuid(), player.method_7334().getName());
                    return;
                }

                // ===== 1) Reseta batalha no servidor
                npc.resetNpc();

                // para o movimento antes de teleportar
                try { npc.method_5942().method_6340(); } catch (Throwable ignored) {}

                // ===== 2) Volta para o HOME imediatamente
                class_243 home = npc.getHomePosVec();
                // With no home position the NPC stays where it is, but it is still reset and
                // synced.
                if (home != null) {
                    // getHomeYaw é buscado por reflexão; sem ele, mantém o yaw atual
                    float homeYaw;
                    try {
                        // getHomeYaw is looked up by name at run time; any failure, including a
                        // missing method or a null result failing the unboxing to float, falls
                        // back to the NPC's current yaw value.
                        homeYaw = (Float) npc.getClass().getMethod("getHomeYaw").invoke(npc);
                    } catch (Throwable t) {
                        homeYaw = npc.method_36454();
                    }
                    npc.method_5808(home.field_1352, home.field_1351, home.field_1350, homeYaw, npc.method_36455());
                }

                // ===== 3) Força um sync imediato com o client
                try {
                    // The snapshot is taken after the reset and the move, so the client receives
                    // the updated state; any exception while writing or sending is swallowed.
                    class_2487 nbt = new class_2487();
                    npc.method_5652(nbt);
                    SyncRivalNPCDataS2CPacket.send(player, npc.method_5667(), nbt);
                } catch (Throwable ignored) {}

                // The confirmation is sent whenever an NPC was found, even if the sync step
                // failed.
                player.method_7353(class_2561.method_43470("Wins reset and NPC returned to Home."), true);
            });
        });
    }
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
