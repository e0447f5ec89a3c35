// Stand-in for Minecraft's class_3675 (InputUtil), holding only what this mod calls.
package net.minecraft;

public class class_3675 {
    public enum class_307 {
        /**
         * Minecraft's enum has three constants, but this stub keeps only one.
         */
        field_1668
    }
}
