// Stand-in for Minecraft's class_357 (SliderWidget): a click or drag sets the value from the mouse.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onDrag(mouseX, mouseY);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY) {
        field_22753 = Math.max(0, Math.min(1, (mouseX - (x + 4)) / (width - 8)));
        // This stub always applies the value, while Minecraft applies it only when it changed.
        method_25344();
        method_25346();
    }
}
