/*
 * Lets a permitted client reset a dialog NPC found by UUID near the sender. Its wins are cleared,
 * it is sent home through returnHome, and its custom NBT is resent so the client's editor
 * refreshes. The work runs on the server thread, reached through the player's server, and only
 * after KPermissions.requireNpcEdit passes.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.List;
import java.util.UUID;

import net.briretra.kantonpcs.KantoNpcs;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ResetDialogNpcC2SPacket(UUID npcUuid) implements class_8710 {

    public static final class_8710.class_9154<ResetDialogNpcC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "reset_dialog_npc_c2s"));

    /**
     * Serializes just the UUID, with the value before the buffer in the encoder.
     */
    public static final class_9139<class_9129, ResetDialogNpcC2SPacket> CODEC =
            class_9139.method_56438(
                    (ResetDialogNpcC2SPacket value, class_9129 buf) -> buf.method_10797(value.npcUuid()),
                    buf -> new ResetDialogNpcC2SPacket(buf.method_10790())
            );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ID, (packet, context) ->
                context.player().field_13995.execute(() -> {
                    class_3222 player = context.player();
                    if (!KPermissions.requireNpcEdit(player)) return;

                    // 1) Find the NPC near player
                    class_238 searchBox = new class_238(
                            player.method_23317() - 64, player.method_23318() - 64, player.method_23321() - 64,
                            player.method_23317() + 64, player.method_23318() + 64, player.method_23321() + 64
                    );

                    // Searches 64 blocks each way from the player. An NPC outside that box, or one
                    // of another class, is treated as not found.
                    List<DialogNPCEntity> list =
                            player.method_37908().method_8390(DialogNPCEntity.class, searchBox, e -> true);

                    DialogNPCEntity npc = list.stream()
                            .filter(e -> e.method_5667().equals(packet.npcUuid()))
                            .findFirst().orElse(null);

                    if (npc == null) {
                        // The warning logs the player's name but not the UUID, and the handler
                        // stops without changing anything.
                        KantoNpcs.LOGGER.warn("[ResetBattleNpcC2S] NPC not found near {}.", player.method_7334().getName());
                        return;
                    }

                    // 2) Limpia los “wins”
                    npc.clearWins();

                    // 3) Devuelve a Home
                    npc.returnHome();

                    // 4) Re-sync completo para refrescar GUI del cliente
                    try {
                        class_2487 nbt = new class_2487();
                        // Unlike the battle reset, only the NPC's custom data is written, using
                        // the server's registry access, so fields outside writeCustomDataToNbt are
                        // not resent. A failure here still lets the confirmation message go out.
                        npc.writeCustomDataToNbt(nbt, player.method_5682().method_30611());
                        SyncDialogNPCDataS2CPacket.send(player, npc.method_5667(), nbt);
                    } catch (Throwable ignored) {}

                    // Sent even if the sync above failed.
                    player.method_7353(class_2561.method_43470("NPC reset."), true);
                })
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
