// Stand-in for Cobblemon's LocalizationUtilsKt (not the real library): battle text keys.
package com.cobblemon.mod.common.util;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class LocalizationUtilsKt {
    public static class_5250 battleLang(String key, Object... objects) {
        return class_2561.method_43469("cobblemon.battle." + key, objects);
    }
}
