package net.briretra.kantonpcs.item.custom;

import net.briretra.kantonpcs.entity.KEntities;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;

/**
 * Spawns a battle NPC where it is used on a block (see NPCSpawnItem).
 */
public class BattleNPCSpawnItem extends NPCSpawnItem {
    public BattleNPCSpawnItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    protected class_1299<? extends class_1297> getNpcType() {
        return KEntities.BATTLE_NPC;
    }
}
