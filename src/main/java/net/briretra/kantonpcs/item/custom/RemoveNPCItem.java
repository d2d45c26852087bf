/*
 * Defines the NPC removal tool as a plain item whose only added behavior is registering the
 * entity-use handler when it is constructed.
 */
package net.briretra.kantonpcs.item.custom;

import net.briretra.kantonpcs.events.RemoveNpcUseEntityHandler;
import net.minecraft.class_1792;

public class RemoveNPCItem extends class_1792 {
    public RemoveNPCItem(class_1792.class_1793 settings) { 
        super(settings); 
        RemoveNpcUseEntityHandler.ensureRegistered(); // Register use entity handler
    }
}
