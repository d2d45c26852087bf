// Stand-in for Minecraft's TextRenderer (net.minecraft.client.font.TextRenderer), intermediary class_327.
// Every character is CHAR_WIDTH pixels wide; formatting codes (section sign + code) take no width.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
                continue;
            }
            if (Character.isLowSurrogate(c)) {
                continue;
            }
            width += CHAR_WIDTH;
        }
        return width;
    }

    public int method_27525(class_5348 text) {
        return this.method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return this.method_1727(plain(text));
    }

    /** The longest start of text that fits in width. */
    public String trimToWidth(String text, int width) {
        int end = 0;
        while (end < text.length() && this.method_1727(text.substring(0, end + 1)) <= width) {
            end++;
        }
        return text.substring(0, end);
    }

    /** Splits at newlines, then wraps at the last space that fits (or mid-word when none does). */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) {
            lines.add(class_2561.method_43470(line).method_30937());
        }
        return lines;
    }

    List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (this.method_1727(rest) > width) {
                String fit = this.trimToWidth(rest, width);
                int cut = fit.lastIndexOf(' ');
                if (cut > 0) {
                    lines.add(rest.substring(0, cut));
                    rest = rest.substring(cut + 1);
                } else {
                    int n = Math.max(1, fit.length());
                    lines.add(rest.substring(0, n));
                    rest = rest.substring(n);
                }
            }
            lines.add(rest);
        }
        return lines;
    }

    /** The characters of an ordered text, in order. */
    public static String plain(class_5481 text) {
        return text.getString();
    }
}
