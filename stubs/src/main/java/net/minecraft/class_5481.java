// Stand-in for Minecraft's OrderedText (net.minecraft.text.OrderedText), intermediary class_5481.
// A line of characters handed one by one to a visitor (the stand-in's styles are empty).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** accept(CharacterVisitor): visits each character; false when the visitor stopped early. */
    boolean accept(class_5224 visitor);

    /** The characters, in order. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    /** The ordered text of a plain string. */
    static class_5481 of(String string) {
        return visitor -> {
            int index = 0;
            while (index < string.length()) {
                int codePoint = string.codePointAt(index);
                if (!visitor.accept(index, class_2583.EMPTY, codePoint)) return false;
                index += Character.charCount(codePoint);
            }
            return true;
        };
    }
}
