/*
 * Exposes a class_2487 through kantoNpcs$getPersistentData for implementers.
 */
package net.briretra.kantonpcs.util;

import net.minecraft.class_2487;

public interface IEntityDataSaver {
    class_2487 kantoNpcs$getPersistentData();
}
