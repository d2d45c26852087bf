/*
 * Handles a client request to reset a trader NPC near the sender. registerReceiver() registers the
 * C2S type and a receiver that checks edit permission and locates the TraderNPCEntity with the
 * sent UUID within 64 blocks. It then clears the NPC's trades and its rewarded-player list, sends
 * it home and pushes its custom data through SyncTraderNPCDataS2CPacket. Each step is wrapped in
 * its own try block, so a failure in one step is swallowed and the later steps still run.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Pede reset de trades/recompensas do NPC próximo ao player. */
public record ResetTraderNpcC2SPacket(UUID npcUuid) implements class_8710 {
    public static final class_8710.class_9154<ResetTraderNpcC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "reset_trader_npc_c2s"));

    /**
     * Encodes only the NPC UUID; decoding reads it back in the same single-field layout.
     */
    public static final class_9139<class_9129, ResetTraderNpcC2SPacket> CODEC = class_9139.method_56438(
            (pkt, buf) -> buf.method_10797(pkt.npcUuid),
            buf -> new ResetTraderNpcC2SPacket(buf.method_10790())
    );

    public static void registerReceiver() {
        try {
            // Registration errors, such as the type already being registered, are ignored so the
            // receiver below is still installed.
            PayloadTypeRegistry.playC2S().register(ID, CODEC);
        } catch (Throwable ignored) {}

        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> {
            class_3222 player = ctx.player();
            // ===== Gate de permissão (server-side) =====
            if (!KPermissions.requireNpcEdit(player)) {
                return;
            }
            // ===========================================

            ctx.server().execute(() -> {
                // The player was captured before queuing; this guard just stops the task if it is
                // null.
                if (player == null) return;

                class_238 box = new class_238(
                        player.method_23317() - 64, player.method_23318() - 64, player.method_23321() - 64,
                        player.method_23317() + 64, player.method_23318() + 64, player.method_23321() + 64
                );

                // The box reaches 64 blocks each way on every axis from the player; the predicate
                // keeps all traders, and UUID matching follows.
                List<TraderNPCEntity> list = player.method_37908()
                        .method_8390(TraderNPCEntity.class, box, e -> true);

                TraderNPCEntity npc = list.stream()
                        .filter(e -> e.method_5667().equals(pkt.npcUuid))
                        .findFirst()
                        .orElse(null);

                // When the NPC is not found, a warning is logged, the player gets no message and
                // nothing is changed.
                if (npc == null) {
                    KantoNpcs.LOGGER.warn("[ResetBattleNpcC2S] NPC {} not found near {}.",
                            pkt.npcUuid, player.method_7334().getName());
                    return;
                }

                // 1) Zera trades via helper do entity
                try { npc.resetTrades(); } catch (Throwable ignored) {}

                // 2) Garante que NÃO existam recompensas registradas
                try {
                    // The tag is written after resetTrades, so it already carries the cleared
                    // trades; only rewardedPlayers is then overwritten with an empty list before
                    // the whole tag is read back into the entity.
                    class_2487 tag = new class_2487();
                    npc.method_5652(tag);

                    class_2499 empty = new class_2499();
                    tag.method_10566("rewardedPlayers", empty); // vazio = sem recompensas

                    // Tenta aplicar via applySyncFromNbt se existir
                    try {
                        // applySyncFromNbt is preferred when the entity class exposes it publicly;
                        // method_5749 is used only when that method does not exist, while any
                        // other failure of the call is swallowed without trying the fallback.
                        Method m = npc.getClass().getMethod("applySyncFromNbt", class_2487.class);
                        m.invoke(npc, tag);
                    } catch (NoSuchMethodException e) {
                        // Fallback: lê o NBT direto no entity
                        npc.method_5749(tag);
                    } catch (Throwable ignored) {}
                } catch (Throwable ignored) {}

                // 3) Volta ao HOME
                try {
                    npc.returnHome();
                } catch (Throwable ignored) {}

                // 4) Push de sync pra UI ver as mudanças na hora
                try {
                    class_2487 nbt = new class_2487();
                    // The sync uses writeCustomDataToNbt with a value taken from the player's
                    // server, rather than the full entity write used in step 2.
                    npc.writeCustomDataToNbt(nbt, player.method_5682().method_30611());
                    SyncTraderNPCDataS2CPacket.send(player, npc.method_5667(), nbt);
                } catch (Throwable ignored) {}

                try {
                    // Sent even when earlier steps failed silently.
                    player.method_7353(class_2561.method_43470("Trader NPC updated."), true);
                } catch (Throwable ignored) {}
            });
        });
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
