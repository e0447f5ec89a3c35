// Stand-in for Minecraft's class_342 (TextFieldWidget): typing into it when focused, and Backspace, change its text.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) changedListener.accept(this.text);
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public String method_1882() {
        return text;
    }

    @Override
    protected String label() {
        return text;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22763) return false;
        // Appends at the end, with no cursor, selection or character filter, unlike Minecraft's
        // text field, which inserts at the cursor and drops disallowed characters.
        if (text.length() < maxLength) method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22763 || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!text.isEmpty()) method_1852(text.substring(0, text.length() - 1));
        return true;
    }
}
