// Stand-in for Minecraft's class_310 (MinecraftClient), holding only what this mod and the stand-in host call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static final int WIDTH = 854, HEIGHT = 480;
    private static class_310 instance;

    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final List<class_304> keyBindings = new ArrayList<>();
    private final class_1041 window = new class_1041(WIDTH, HEIGHT);
    private final class_1060 textureManager = new class_1060();
    private final class_9779 tickCounter = new class_9779() {};
    private double mouseX, mouseY;
    private boolean leftDown;

    /** Opens the window and routes its keyboard and mouse input as the game's handlers do. */
    public class_310() {
        instance = this;
        long handle = window.method_4490();
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> {
            if (action != GLFW.GLFW_RELEASE) keyPressed(key, scancode, mods, action == GLFW.GLFW_PRESS);
        });
        GLFW.glfwSetCharCallback(handle, (w, codepoint) -> {
            if (field_1755 != null) field_1755.method_25400((char) codepoint, 0);
        });
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> mouseButton(button, action == GLFW.GLFW_PRESS));
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> mouseMoved(x, y));
        GLFW.glfwSetScrollCallback(handle, (w, h, v) -> mouseScrolled(h, v));
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * Unlike Minecraft's setScreen, this never calls the old screen's removed(), and null stays
     * null where the game would show the title screen with no world loaded.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    /** A key goes to the open screen, or with none open, presses the key bindings of that key. */
    public void keyPressed(int key, int scancode, int mods, boolean firstPress) {
        if (field_1755 != null) field_1755.method_25404(key, scancode, mods);
        else if (firstPress) keyBindings.stream().filter(b -> b.code == key).forEach(b -> b.timesPressed++);
    }

    public void mouseButton(int button, boolean pressed) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) leftDown = pressed;
        if (field_1755 == null) return;
        if (pressed) field_1755.method_25402(mouseX, mouseY, button);
        else field_1755.method_25406(mouseX, mouseY, button);
    }

    /**
     * Coordinates reach the screen unscaled, as at GUI scale 1, whereas Minecraft's mouse handler
     * divides them by the GUI scale first.
     */
    public void mouseMoved(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (leftDown && field_1755 != null) field_1755.method_25403(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT, dx, dy);
    }

    public void mouseScrolled(double horizontal, double vertical) {
        if (field_1755 != null) field_1755.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame: the HUD, then the open screen. */
    public class_332 render() {
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        if (field_1755 != null) field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0f);
        return context;
    }

    /** Runs the game until the window closes, printing each frame's drawing when it changes. */
    public void method_1514() {
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
        long handle = window.method_4490();
        long nextTick = System.currentTimeMillis();
        List<String> lastFrame = List.of();
        while (!GLFW.glfwWindowShouldClose(handle)) {
            GLFW.glfwWaitEventsTimeout(1 / 60.0);
            for (; System.currentTimeMillis() >= nextTick; nextTick += 50) tick();
            List<String> frame = render().lines;
            if (!frame.equals(lastFrame)) frame.forEach(System.out::println);
            lastFrame = frame;
        }
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
