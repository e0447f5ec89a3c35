// Stand-in for Minecraft's class_1011 (NativeImage): an image's ARGB pixels in memory.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    public enum class_1012 {
        field_4997
    }

    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage bi = ImageIO.read(in);
        if (bi == null) throw new IOException("Could not load image");
        class_1011 image = new class_1011(class_1012.field_4997, bi.getWidth(), bi.getHeight(), false);
        bi.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public void method_61941(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    public int method_61940(int x, int y) {
        return pixels[y * width + x];
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    @Override
    public void close() {
        // Closing here just empties the array, so later pixel reads fail with an index error.
        // Minecraft's NativeImage frees native memory and throws IllegalStateException instead.
        pixels = new int[0];
    }
}
