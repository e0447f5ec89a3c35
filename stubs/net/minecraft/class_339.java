// Stand-in for Minecraft's class_339 (ClickableWidget): a widget at a place that draws its message there.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    protected final int x, y, width, height;
    public boolean field_22763 = true;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    protected String label() {
        return message.getString();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25303(class_310.method_1551().field_1772, label(), x, y, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        // Plays no click sound and checks no visibility, unlike Minecraft's widget, which needs it
        // visible and plays its press sound before onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button != 0) return false;
        onDrag(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }
}
