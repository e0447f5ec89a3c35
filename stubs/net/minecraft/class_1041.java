// Stand-in for Minecraft's class_1041 (Window): a real GLFW window with no client API, so nothing is drawn into it.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private final long handle;

    public class_1041(int width, int height) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("Unable to initialize GLFW");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft 1.21.3", 0, 0);
        if (handle == 0) throw new IllegalStateException("Unable to create the window");
    }

    public long method_4490() {
        return handle;
    }
}
