// Stand-in for Minecraft's DrawContext (net.minecraft.client.gui.DrawContext), intermediary class_332.
// Draws nothing. The text drawn is kept, in order, so the client can tell what a frame showed,
// and a texture drawn must be registered with the texture manager or be a class-path resource
// assets/<namespace>/<path>: anything else throws.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_332 {
    @Nullable
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    private final List<String> texts = new ArrayList<>();
    private int scissorDepth;

    public class_332(@Nullable class_310 client) {
        this.client = client;
    }

    /** The strings drawn so far, in drawing order. */
    public List<String> drawnText() {
        return this.texts;
    }

    private void record(String text) {
        if (text != null && !text.isEmpty()) {
            this.texts.add(text);
        }
    }

    public class_4587 method_51448() {
        return this.matrices;
    }

    public class_4597.class_4598 method_51450() {
        return this.vertexConsumers;
    }

    public void method_51452() {
        this.vertexConsumers.draw();
    }

    /**
     * Only counts the depth and ignores the rectangle, unlike Minecraft, which pushes the area
     * onto a scissor stack that clips later drawing.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        this.scissorDepth++;
    }

    public void method_44380() {
        if (this.scissorDepth == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        this.scissorDepth--;
    }

    /**
     * Fills nothing, unlike Minecraft, which draws the colored rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * Draws no border, unlike Minecraft, which outlines the rectangle.
     */
    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        checkTexture(this.client, texture);
    }

    /** Throws unless texture names a registered texture or an existing class-path resource. */
    public static void checkTexture(@Nullable class_310 client, class_2960 texture) {
        if (client != null && client.method_1531().isRegistered(texture)) {
            return;
        }
        String path = "assets/" + texture.method_12836() + "/" + texture.method_12832();
        if (class_332.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Missing texture " + texture + " (no resource " + path + ")");
        }
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        String s = text == null ? "" : text.getString();
        this.record(s);
        return x + textRenderer.method_1727(s) + (shadow ? 1 : 0);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        String s = text == null ? "" : class_327.plain(text);
        this.record(s);
        return x + textRenderer.method_1727(s) + (shadow ? 1 : 0);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return this.method_51439(textRenderer, text, x, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        int width = text == null ? 0 : textRenderer.method_27525(text);
        this.method_51439(textRenderer, text, centerX - width / 2, y, color, true);
    }

    /**
     * Only records the wrapped lines, where Minecraft draws each one below the last.
     */
    public void method_51440(class_327 textRenderer, class_5348 text, int x, int y, int width, int color) {
        for (String line : textRenderer.wrap(text.getString(), width)) {
            this.record(line);
        }
    }

    /**
     * Draws nothing, unlike Minecraft, which renders the item.
     */
    public void method_51427(class_1799 stack, int x, int y) {
    }

    /**
     * Only records the count, where Minecraft also draws a durability bar and a cooldown overlay.
     */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        if (!stack.method_7960() && stack.method_7947() != 1) {
            this.record(String.valueOf(stack.method_7947()));
        }
    }
}
