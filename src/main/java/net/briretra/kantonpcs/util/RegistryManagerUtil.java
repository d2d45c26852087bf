/*
 * Returns a class_5455 for the entity, trying method_5682().method_30611() first, then the
 * entity's method_37908() if it is a class_5455, else class_5455.field_40585.
 */
package net.briretra.kantonpcs.util;

import net.minecraft.class_1297;
import net.minecraft.class_5455;

public class RegistryManagerUtil {
    public static class_5455 getDynamicRegistryManager(class_1297 entity) {
        if (entity.method_5682() != null) {
            return entity.method_5682().method_30611();
        } else if (entity.method_37908() instanceof class_5455) {
            return (class_5455) entity.method_37908();
        } else {
            return class_5455.field_40585;
        }
    }
}
