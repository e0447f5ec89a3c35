// Stand-in for Minecraft's class_2561 (Text), holding only what this mod calls.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    String getString();
}
