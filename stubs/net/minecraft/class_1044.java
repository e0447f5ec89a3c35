// Stand-in for Minecraft's class_1044 (AbstractTexture), the base of textures.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {
    }
}
