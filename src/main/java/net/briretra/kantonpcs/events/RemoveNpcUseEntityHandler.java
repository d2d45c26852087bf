/*
 * ensureRegistered hooks tryDeleteWithAdminTool into UseEntityCallback once, and each use runs
 * through the NPC test, the item checks and the permission check in that order before the entity
 * is removed. isKantoNpc is the shared NPC test, also used by the preset capture handler.
 * getDisplayName supplies the label for the confirmation message.
 */
package net.briretra.kantonpcs.events;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.briretra.kantonpcs.item.custom.RemoveNPCItem;
import net.briretra.kantonpcs.util.KPermissions;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Lets players with NPC edit permission delete a Kanto NPC by using it with
 * the remove-NPC item, or by sneak-using it while holding a barrier.
 */
public final class RemoveNpcUseEntityHandler {

    /**
     * Guards against registering the listener twice, which would run the delete path twice for one
     * use.
     */
    private static boolean REGISTERED = false;

    private RemoveNpcUseEntityHandler() {}

    public static void ensureRegistered() {
        if (REGISTERED) return;
        REGISTERED = true;
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
            tryDeleteWithAdminTool(player, hand, entity)
        );
    }

    public static class_1269 tryDeleteWithAdminTool(class_1657 player, class_1268 hand, class_1297 entity) {
        if (!isKantoNpc(entity)) return class_1269.field_5811;
        if (player == null || player.method_37908().field_9236) return class_1269.field_5811;

        class_1799 held = player.method_5998(hand);

        boolean usingDeleteItem = held.method_7909() instanceof RemoveNPCItem;
        boolean usingBarrierShortcut = player.method_5715() && held.method_31574(class_1802.field_8077);

        // With neither trigger, field_5811 is returned and the entity is untouched; when both
        // triggers hold, it is still deleted only once.
        if (!usingDeleteItem && !usingBarrierShortcut) return class_1269.field_5811;

        // A non-server player never reaches requireNpcEdit. Either failing returns field_5814
        // after a trigger matched, and nothing is deleted.
        if (player instanceof class_3222 serverPlayer && KPermissions.requireNpcEdit(serverPlayer)) {
            entity.method_31472();
            player.method_7353(class_2561.method_43470(getDisplayName(entity) + " deleted."), false);
            return class_1269.field_5812;
        }

        return class_1269.field_5814;
    }

    /**
     * Covers all six NPC types; the preset handler's type chains rely on this same set.
     */
    public static boolean isKantoNpc(class_1297 entity) {
        return entity instanceof MartNPCEntity
            || entity instanceof TraderNPCEntity
            || entity instanceof MoveTutorNPCEntity
            || entity instanceof DialogNPCEntity
            || entity instanceof RivalNPCEntity
            || entity instanceof BattleNPCEntity;
    }

    /**
     * The final fallback is reached only for non-NPC entities, which tryDeleteWithAdminTool has
     * already filtered out.
     */
    private static String getDisplayName(class_1297 entity) {
        if (entity instanceof MartNPCEntity) return "Mart NPC";
        if (entity instanceof TraderNPCEntity) return "Trader NPC";
        if (entity instanceof MoveTutorNPCEntity) return "Move Tutor NPC";
        if (entity instanceof DialogNPCEntity) return "Dialog NPC";
        if (entity instanceof RivalNPCEntity) return "Rival NPC";
        if (entity instanceof BattleNPCEntity) return "Battle NPC";
        return "NPC";
    }
}
