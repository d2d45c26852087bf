/*
 * Sells items from a player's inventory slot to a nearby mart NPC. The client sends the NPC UUID,
 * slot index and quantity, and handle() on the server validates the slot and stack, then finds the
 * MartNPCEntity. It asks that NPC for a unit price by the item's registry id, removes the sold
 * items, credits money through PlayerMoneyManager and syncs the new balance with
 * SyncPlayerMoneyS2CPacket. Every rejection reuses the same not_found message key and leaves
 * inventory and money unchanged.
 */
package net.briretra.kantonpcs.network.packet.custom;

import java.util.UUID;

import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.util.PlayerMoneyManager;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SellItemC2SPacket(UUID npcUuid, int slot, int quantity) implements class_8710 {
    public static final class_8710.class_9154<SellItemC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("kantonpcs", "sell_item"));
    /**
     * The wire layout is UUID, slot, quantity; write() and the buffer constructor must keep this
     * order.
     */
    public static final class_9139<class_9129, SellItemC2SPacket> CODEC =
            class_8710.method_56484((pkt, buf) -> write(pkt, buf), buf -> new SellItemC2SPacket(buf));

    /**
     * Reads the fields in the exact order write() emits them.
     */
    public SellItemC2SPacket(class_9129 buf) {
        this(buf.method_10790(), buf.method_10816(), buf.method_10816());
    }
    private static void write(SellItemC2SPacket pkt, class_9129 buf) {
        buf.method_10797(pkt.npcUuid);
        buf.method_10804(pkt.slot);
        buf.method_10804(pkt.quantity);
    }
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void registerReceiver() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        // The handler runs inside the server's execute task, not directly in the receiver
        // callback.
        ServerPlayNetworking.registerGlobalReceiver(ID, (pkt, ctx) -> ctx.server().execute(() -> handle(ctx.player(), pkt)));
    }

    private static void handle(class_3222 player, SellItemC2SPacket pkt) {
        if (player == null) return;

        int slot = pkt.slot;
        // Quantities of zero or below are treated as one; for example, -5 becomes 1.
        int qtyRequested = Math.max(1, pkt.quantity);
        // The slot must lie between 0 and the inventory size minus one; an out-of-range index from
        // the client is rejected before any access.
        if (slot < 0 || slot >= player.method_31548().method_5439()) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.sell_item.not_found"), false);
            return;
        }
        class_1799 stack = player.method_31548().method_5438(slot);
        if (stack.method_7960()) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.sell_item.not_found"), false);
            return;
        }

        MartNPCEntity npc = null;
        // Searches a box built around the player's block position with 64 on each axis, keeping
        // only entities whose UUID matches; the first match is used.
        var list = player.method_37908().method_8390(MartNPCEntity.class,
                class_238.method_30048(player.method_24515().method_46558(), 64, 64, 64),
                e -> e.method_5667().equals(pkt.npcUuid));
        if (!list.isEmpty()) npc = list.get(0);
        if (npc == null) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.sell_item.not_found"), false);
            return;
        }

        class_1792 item = stack.method_7909();
        class_2960 id = class_7923.field_41178.method_10221(item);
        int unitPrice = npc.getSellPrice(id);
        // A price of zero or less means the NPC does not buy this item.
        if (unitPrice <= 0) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.sell_item.not_found"), false);
            return;
        }

        // Vende só o que tem no slot
        int qty = Math.min(qtyRequested, stack.method_7947());
        if (qty <= 0) {
            player.method_7353(class_2561.method_43471("message.kantonpcs.sell_item.not_found"), false);
            return;
        }

        // Para mensagem com nome bonito
        class_2561 itemName = new class_1799(stack.method_7909()).method_7964();

        stack.method_7934(qty);
        // When the count reaches zero, the slot is explicitly set to the empty stack.
        if (stack.method_7947() <= 0) player.method_31548().method_5447(slot, class_1799.field_8037);

        // Payment is the unit price times the sold count, e.g. 25 × 3 = 75; money is added before
        // the sync so the sync carries the new total.
        PlayerMoneyManager.addMoney(player, unitPrice * qty);
        SyncPlayerMoneyS2CPacket.send(player, PlayerMoneyManager.getMoney(player));

        player.method_7353(class_2561.method_43469("message.kantonpcs.sell_item.success_detailed",
                itemName, unitPrice * qty), false);
    }
}
