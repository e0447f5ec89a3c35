// Stand-in for Minecraft's class_332 (DrawContext): records each draw call as one line of text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class class_332 {
    public final List<String> lines = new ArrayList<>();

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        lines.add(String.format("text \"%s\" %d %d #%08X", text, x, y, color));
        return x + textRenderer.method_1727(text);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        lines.add(String.format("fill %d %d %d %d #%08X", x1, y1, x2, y2, color));
    }

    public void method_25290(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y,
                             float u, float v, int width, int height, int textureWidth, int textureHeight) {
        method_25291(layers, texture, x, y, u, v, width, height, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    public void method_25291(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y,
                             float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
        lines.add(String.format("texture %s %d %d %d %d #%08X", layers.apply(texture).texture, x, y, width, height, color));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        lines.add(String.format("scissor %d %d %d %d", x1, y1, x2, y2));
    }

    public void method_44380() {
        // Only records a line and keeps no stack, unlike Minecraft, where this pops the innermost
        // scissor area and restores the enclosing one.
        lines.add("scissor off");
    }
}
