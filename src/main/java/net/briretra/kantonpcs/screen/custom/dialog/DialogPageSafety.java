package net.briretra.kantonpcs.screen.custom.dialog;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_5481;

/**
 * Prevents overflow/clipping on custom (and default) dialog pages by
 * enforcing a max number of wrapped lines per dialog box, splitting pages
 * when needed.
 *
 * <p>Runs client-side only.
 */
@Environment(EnvType.CLIENT)
public final class DialogPageSafety {
    private DialogPageSafety() {}

    /**
     * Build a safe page list from raw pages.
     *
     * @param basePages original pages (will not be mutated)
     * @param textRenderer client font renderer
     * @param maxWidth wrap width in pixels
     * @param maxLines maximum wrapped lines allowed per dialog page
     */
    public static List<String> apply(List<String> basePages, class_327 textRenderer, int maxWidth, int maxLines) {
        List<String> safePages = new ArrayList<>();

        // Null or empty input gives a new empty list, never the caller's list.
        if (basePages == null || basePages.isEmpty()) {
            return safePages;
        }

        // Without a renderer, pages pass through unsplit and may exceed maxLines.
        if (textRenderer == null) {
            // If we can't measure, at least don't explode.
            safePages.addAll(basePages);
            return safePages;
        }

        for (String page : basePages) {
            appendSafePage(safePages, page, textRenderer, maxWidth, maxLines);
        }

        return safePages;
    }

    private static void appendSafePage(
            List<String> out,
            String page,
            class_327 textRenderer,
            int maxWidth,
            int maxLines
    ) {
        // Null pages are dropped and produce no page.
        if (page == null) {
            return;
        }

        // Split on real newlines; each logical line is wrapped separately.
        String[] manualLines = page.split("\\n", -1);

        // Accumulate wrapped lines; split into new dialog pages as needed.
        List<String> currentLines = new ArrayList<>(maxLines);

        // The -1 limit keeps trailing empty segments. "a\n\n" gives three lines, and each blank
        // one uses a line slot.
        for (String manualLine : manualLines) {
            // Wrap this logical line by pixel width.
            List<String> wrapped = wrapLine(textRenderer, manualLine == null ? "" : manualLine, maxWidth);

            for (String wrappedLine : wrapped) {
                currentLines.add(wrappedLine);
                // With maxLines 2, five wrapped lines become pages of 2, 2 and 1. If maxLines is 0
                // or less, every line becomes its own page.
                if (currentLines.size() >= maxLines) {
                    // Trimming can leave an empty page when the flushed lines are blank.
                    out.add(String.join("\n", currentLines).trim());
                    currentLines.clear();
                }
            }
        }

        if (!currentLines.isEmpty()) {
            out.add(String.join("\n", currentLines).trim());
        }
    }

    private static List<String> wrapLine(class_327 textRenderer, String line, int maxWidth) {
        List<String> out = new ArrayList<>();

        // An empty line still yields one entry so that it counts toward maxLines.
        if (line.isEmpty()) {
            out.add("");
            return out;
        }

        // Wrap the line into visual lines. Each wrapped line becomes an ordered text.
        List<class_5481> wrappedLines = textRenderer.method_1728(class_2561.method_43470(line), maxWidth);

        if (wrappedLines == null || wrappedLines.isEmpty()) {
            // Fallback: avoid losing text if wrap fails for any reason.
            out.add(line);
            return out;
        }

        for (class_5481 orderedText : wrappedLines) {
            StringBuilder sb = new StringBuilder();
            // Only code points are copied, so styling from the wrapped text is dropped.
            orderedText.accept((index, style, codePoint) -> {
                sb.appendCodePoint(codePoint);
                return true;
            });
            out.add(sb.toString());
        }

        return out;
    }
}
