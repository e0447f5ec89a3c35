// Stand-in for Minecraft's class_304 (KeyBinding), holding only what this mod and the stand-in host call.
package net.minecraft;

public class class_304 {
    final int code;
    int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
    }

    /** True once for each press of the key. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
