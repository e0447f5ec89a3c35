package com.ld.imageoverlay;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Starts the mod once on the stand-in host, and writes the image files that a test needs. */
public final class TestGame {
    /**
     * One client serves the whole run because its constructor opens a GLFW window.
     */
    private static class_310 client;

    /** One GIF frame: a solid colour at (x, y), its delay in 1/100 s and its disposal method. */
    public record Frame(int rgb, int x, int y, int w, int h, int delayCs, String disposal) {}

    /** Starts the game on first use; then closes any screen and empties the images folder and the settings. */
    public static class_310 reset() throws Exception {
        // Started only once because each start registers the mod's listeners again on the static
        // events, which would then fire twice.
        if (client == null) client = KnotClient.start();
        client.method_1507(null);
        // Clears the config singleton's entries so that no test sees another's settings.
        OverlayConfig.getInstance().entries.clear();
        Files.createDirectories(OverlayConfig.IMAGES_DIR);
        try (Stream<Path> files = Files.list(OverlayConfig.IMAGES_DIR)) {
            // Files.list is not recursive and Files.delete refuses a non-empty folder, so the
            // images folder must hold only files.
            for (Path file : files.toList()) Files.delete(file);
        }
        Files.deleteIfExists(OverlayConfig.CONFIG_DIR.resolve("config.json"));
        return client;
    }

    /** Resets, writes the given image files, then fires CLIENT_STARTED as the game does once it has started. */
    public static class_310 start(Map<String, byte[]> files) throws Exception {
        reset();
        for (Map.Entry<String, byte[]> file : files.entrySet()) write(file.getKey(), file.getValue());
        // Startup work runs on every call because the event is fired here rather than by the
        // client.
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        return client;
    }

    public static void write(String name, byte[] data) throws IOException {
        Files.write(OverlayConfig.IMAGES_DIR.resolve(name), data);
    }

    /** A PNG whose pixels are the given ARGB values, row by row, or all white when none are given. */
    public static byte[] png(int w, int h, int... argb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // A non-empty argb needs w*h values. For example, png(2, 2, R, G, B, Y) puts R G on row 0
        // and B Y on row 1.
        for (int i = 0; i < w * h; i++) image.setRGB(i % w, i / w, argb.length == 0 ? 0xFFFFFFFF : argb[i]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static byte[] gif(Frame... frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (Frame f : frames) {
                BufferedImage image = new BufferedImage(f.w(), f.h(), BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < f.w() * f.h(); i++) image.setRGB(i % f.w(), i / f.w(), f.rgb());
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = "javax_imageio_gif_image_1.0";
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
                gce.setAttribute("disposalMethod", f.disposal());
                gce.setAttribute("userInputFlag", "FALSE");
                // Frames are RGB with no transparent index, so any transparent pixel after
                // decoding comes from a disposal method.
                gce.setAttribute("transparentColorFlag", "FALSE");
                // delayTime is in hundredths of a second.
                gce.setAttribute("delayTime", String.valueOf(f.delayCs()));
                gce.setAttribute("transparentColorIndex", "0");
                root.appendChild(gce);
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                // Places the frame at (x, y) on the GIF's canvas rather than at its corner.
                descriptor.setAttribute("imageLeftPosition", String.valueOf(f.x()));
                descriptor.setAttribute("imageTopPosition", String.valueOf(f.y()));
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /** The pixels of a texture that the mod registered. */
    public static class_1011 texture(class_2960 id) {
        // Throws if the id has no registered texture or it is not image-backed.
        return ((class_1043) client.method_1531().method_4619(id)).method_4525();
    }

    /** A left click at (x, y), as the window's mouse callbacks route it. */
    public static void click(double x, double y) {
        // Moves first so the press lands at (x, y). A move while the button is down would count as
        // a drag.
        client.mouseMoved(x, y);
        client.mouseButton(0, true);
        client.mouseButton(0, false);
    }

    /** A key press, as the window's key callback routes it. */
    public static void press(int key) {
        // firstPress is true, so with no screen open each call counts one press of every matching
        // binding.
        client.keyPressed(key, 0, 0, true);
    }

    /** Presses a key binding's key and ticks, which opens its screen. */
    public static void open(int key) {
        press(key);
        // The press is only counted here. The tick is where the binding is read and its screen
        // opens.
        client.tick();
    }
}
