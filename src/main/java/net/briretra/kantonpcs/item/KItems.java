/*
 * Creates and registers the mod's items in the item registry, each under the kantonpcs namespace,
 * as static final fields set when the class loads. The preset tool, the remove tool and the plain
 * amulet coin stack to 1, while the six spawn items stack to 16. init has an empty body: calling
 * it only forces the class to load, and loading runs every registration in declaration order.
 */
package net.briretra.kantonpcs.item;

import net.briretra.kantonpcs.item.custom.BattleNPCSpawnItem;
import net.briretra.kantonpcs.item.custom.DialogNPCSpawnItem;
import net.briretra.kantonpcs.item.custom.MartNPCSpawnItem;
import net.briretra.kantonpcs.item.custom.MoveTutorNPCSpawnItem;
import net.briretra.kantonpcs.item.custom.NPCPresetItem;
import net.briretra.kantonpcs.item.custom.RemoveNPCItem;
import net.briretra.kantonpcs.item.custom.RivalNPCSpawnItem;
import net.briretra.kantonpcs.item.custom.TraderNPCSpawnItem;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class KItems {

    /**
     * Constructing NPCPresetItem also registers its entity-use and sitting-sync handlers, so
     * initializing this field has those side effects.
     */
    public static final class_1792 NPC_PRESET = registerItem("npc_preset",
            new NPCPresetItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 REMOVE_NPC = registerItem("remove_npc",
            new RemoveNPCItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 SPAWN_BATTLE_NPC = registerItem("spawn_battle_npc",
            new BattleNPCSpawnItem(new class_1792.class_1793().method_7889(16)));

    public static final class_1792 SPAWN_RIVAL_NPC = registerItem("spawn_rival_npc",
            new RivalNPCSpawnItem(new class_1792.class_1793().method_7889(16)));
    
    public static final class_1792 SPAWN_DIALOG_NPC = registerItem("spawn_dialog_npc",
            new DialogNPCSpawnItem(new class_1792.class_1793().method_7889(16)));

    public static final class_1792 SPAWN_TRADER_NPC = registerItem("spawn_trader_npc",
            new TraderNPCSpawnItem(new class_1792.class_1793().method_7889(16)));
    
    public static final class_1792 SPAWN_MART_NPC = registerItem("spawn_mart_npc",
            new MartNPCSpawnItem(new class_1792.class_1793().method_7889(16)));
    
    public static final class_1792 SPAWN_MOVETUTOR_NPC = registerItem("spawn_movetutor_npc",
            new MoveTutorNPCSpawnItem(new class_1792.class_1793().method_7889(16)));

    /**
     * A plain item with no custom behavior of its own, limited to a stack size of 1.
     */
    public static final class_1792 AMULET_COIN = registerItem("amulet_coin",
            new class_1792(new class_1792.class_1793().method_7889(1)));

    /**
     * Builds the id from the kantonpcs namespace and the given name, so amulet_coin becomes
     * kantonpcs:amulet_coin. Returns the item it was given once registered, so each field holds
     * the registered instance.
     */
    private static class_1792 registerItem(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("kantonpcs", name), item);
    }

    /**
     * Calling this triggers class initialization, which runs the field registrations above.
     */
    public static void init() {
    }
}
