// Stand-in for Minecraft's Text (net.minecraft.text.Text), intermediary class_2561.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    /** literal(String) */
    static class_5250 method_43470(String string) {
        return class_5250.literal(string);
    }

    /** translatable(String) */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    /** translatable(String, Object...) */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    /** empty() */
    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    /** The plain string: content and siblings, translations resolved. */
    @Override
    String getString();

    /** asOrderedText() */
    default class_5481 method_30937() {
        return class_5481.of(getString());
    }
}
