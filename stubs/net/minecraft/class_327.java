// Stand-in for Minecraft's class_327 (TextRenderer): a font whose characters are all 6 px wide.
package net.minecraft;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public String method_27523(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }
}
