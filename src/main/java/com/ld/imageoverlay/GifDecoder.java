/*
 * Decodes a GIF stream into a list of fully composited frames, each with a delay in milliseconds.
 * decode finds the logical screen size from stream metadata, or from frame 0, then for each frame
 * reads its offset, delay and disposal through readFrameMeta. It draws the frame's pixels onto a
 * persistent ARGB canvas, stores a copy of the canvas, and applies the disposal to the canvas
 * before the next frame. A second image, previous, holds the canvas as it was before each frame so
 * restoreToPrevious can roll back. Read failures are logged and give a shorter or empty list
 * instead of an exception.
 */
package com.ld.imageoverlay;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GifDecoder {
    private static final Logger LOGGER = LoggerFactory.getLogger("imageoverlay");

    /**
     * One snapshot of the whole logical screen after a frame was composited, with delayMs as
     * computed by readFrameMeta.
     */
    public record GifFrame(BufferedImage image, int delayMs) {}

    /**
     * Every exit returns the same list, never null. It is empty when no GIF reader exists, the
     * frame count can't be read, the count is zero or no positive screen size is found.
     */
    public static List<GifFrame> decode(InputStream in) {
        List<GifFrame> frames = new ArrayList<>();
        ImageReader reader = null;
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(in);
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            if (!readers.hasNext()) { LOGGER.warn("No GIF ImageReader found"); return frames; }
            reader = readers.next();
            // Passing false as the second argument keeps backward seeking possible, which
            // getNumImages(true) and reading frame 0 again inside the loop rely on.
            reader.setInput(iis, false, true);

            int count;
            try {
                // With true the reader scans the whole stream to count frames, so a truncated file
                // can throw here.
                count = reader.getNumImages(true);
            } catch (Exception ex) {
                LOGGER.warn("GIF: cannot determine frame count: {}", ex.getMessage());
                return frames;
            }
            if (count == 0) return frames;

            // Logical screen size from stream metadata, fallback: first frame dimensions
            int screenW = 0, screenH = 0;
            try {
                // Any failure while reading stream metadata leaves both sizes at 0, which triggers
                // the frame-0 fallback below.
                IIOMetadata streamMeta = reader.getStreamMetadata();
                if (streamMeta != null) {
                    Node root = streamMeta.getAsTree("javax_imageio_gif_stream_1.0");
                    NamedNodeMap attrs = root.getAttributes();
                    screenW = intAttr(attrs, "logicalScreenWidth",  0);
                    screenH = intAttr(attrs, "logicalScreenHeight", 0);
                }
            } catch (Exception ignored) {}

            if (screenW <= 0 || screenH <= 0) {
                try {
                    // When frame 0 is smaller than later frames, the canvas takes frame 0's size
                    // and later frames are clipped to it.
                    BufferedImage first = reader.read(0);
                    if (first != null) { screenW = first.getWidth(); screenH = first.getHeight(); }
                } catch (Exception ex) {
                    LOGGER.warn("GIF: cannot read first frame for dimensions: {}", ex.getMessage());
                    return frames;
                }
            }
            if (screenW <= 0 || screenH <= 0) {
                LOGGER.warn("GIF: invalid screen size {}x{}", screenW, screenH);
                return frames;
            }

            // Composite canvas and a backup for restoreToPrevious
            BufferedImage canvas  = newARGB(screenW, screenH);
            // canvas carries state from frame to frame; previous is overwritten at the start of
            // every iteration.
            BufferedImage previous = newARGB(screenW, screenH);
            clearImage(canvas);

            for (int i = 0; i < count; i++) {
                // When metadata can't be read, the frame uses the defaults: offset 0,0, 100 ms and
                // doNotDispose.
                FrameMeta meta = readFrameMeta(reader, i);

                // Save canvas BEFORE this frame in case disposal = restoreToPrevious
                copyImage(canvas, previous);

                // Read frame pixels — retry once on failure
                BufferedImage delta = null;
                // At most two reads per frame; the first failure is logged at debug level and the
                // second at warn.
                for (int attempt = 0; attempt < 2 && delta == null; attempt++) {
                    try { delta = reader.read(i); }
                    catch (Exception ex) {
                        if (attempt == 0) LOGGER.debug("GIF frame {} read failed (attempt {}): {}", i, attempt, ex.getMessage());
                        else LOGGER.warn("GIF: skipping frame {}: {}", i, ex.getMessage());
                    }
                }
                // An unreadable frame repeats the current canvas with its own delay, so the list
                // keeps one entry per frame index and no disposal is applied.
                if (delta == null) {
                    frames.add(new GifFrame(copyImage(canvas, null), meta.delayMs));
                    continue;
                }

                // Clamp paste position to stay within canvas
                int fx = Math.max(0, Math.min(meta.x, screenW - 1));
                int fy = Math.max(0, Math.min(meta.y, screenH - 1));

                // Composite this frame's pixels onto the canvas
                Graphics2D g = canvas.createGraphics();
                // SrcOver lets transparent pixels in the frame keep showing what earlier frames
                // left on the canvas.
                g.setComposite(AlphaComposite.SrcOver);
                g.drawImage(delta, fx, fy, null);
                g.dispose();

                // A fresh copy is stored so that later changes to canvas don't alter frames
                // already in the list.
                frames.add(new GifFrame(copyImage(canvas, null), meta.delayMs));

                // Apply disposal method for the next iteration
                switch (meta.disposal) {
                    // Clears only the area this frame covered, to full transparency, clipped to
                    // the canvas; with screenW 100, fx 90 and a frame 20 wide, dw is 10.
                    case "restoreToBackgroundColor" -> {
                        int dw = Math.min(delta.getWidth(),  screenW - fx);
                        int dh = Math.min(delta.getHeight(), screenH - fy);
                        if (dw > 0 && dh > 0) {
                            Graphics2D gd = canvas.createGraphics();
                            gd.setComposite(AlphaComposite.Clear);
                            gd.fillRect(fx, fy, dw, dh);
                            gd.dispose();
                        }
                    }
                    // previous still holds the canvas from before this frame was drawn.
                    case "restoreToPrevious" -> copyImage(previous, canvas);
                    default -> {} // any other disposal leaves the canvas as-is
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to decode GIF", ex);
        } finally {
            // Runs on the early returns as well, so the reader is released on every exit path.
            if (reader != null) reader.dispose();
        }

        // Reached only after the loop completes or an IOException; the early returns inside the
        // try skip this warning.
        if (frames.isEmpty()) LOGGER.warn("GIF decoded 0 frames");
        return frames;
    }

    // ── frame metadata reader ────────────────────────────────────

    private record FrameMeta(int x, int y, int delayMs, String disposal) {}

    /**
     * Walks the top-level children of the frame's native metadata tree: ImageDescriptor supplies
     * the offset, GraphicControlExtension the delay and disposal. An exception part way through
     * keeps whatever values were already read.
     */
    private static FrameMeta readFrameMeta(ImageReader reader, int index) {
        int x = 0, y = 0, delayMs = 100; String disposal = "doNotDispose";
        try {
            IIOMetadata meta = reader.getImageMetadata(index);
            if (meta == null) return new FrameMeta(x, y, delayMs, disposal);
            Node root = meta.getAsTree("javax_imageio_gif_image_1.0");
            NodeList children = root.getChildNodes();
            for (int k = 0; k < children.getLength(); k++) {
                Node node = children.item(k);
                NamedNodeMap attrs = node.getAttributes();
                // Non-element children such as text nodes have no attribute map and are skipped.
                if (attrs == null) continue;
                switch (node.getNodeName()) {
                    case "ImageDescriptor" -> {
                        x = intAttr(attrs, "imageLeftPosition", 0);
                        y = intAttr(attrs, "imageTopPosition",  0);
                    }
                    case "GraphicControlExtension" -> {
                        int cs = intAttr(attrs, "delayTime", 10);
                        // Example: a delayTime of 0 gives max(0, 2) * 10 = 20 ms, and a delayTime
                        // of 5 gives 50 ms.
                        delayMs = Math.max(cs, 2) * 10; // centiseconds to ms, at least 20ms
                        disposal = strAttr(attrs, "disposalMethod", "doNotDispose");
                    }
                }
            }
        } catch (Exception ignored) {}
        return new FrameMeta(x, y, delayMs, disposal);
    }

    // ── BufferedImage helpers ────────────────────────────────────

    private static BufferedImage newARGB(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    private static void clearImage(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        // The Clear composite sets every pixel, alpha included, to zero.
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
    }

    /**
     * Copies src into dst (or creates a new ARGB image if dst==null).
     * Uses SRC composite so dst's pixels, including alpha, are replaced
     * rather than blended.
     */
    private static BufferedImage copyImage(BufferedImage src, BufferedImage dst) {
        // When dst is null the new image matches src's size; decode always passes images of the
        // same size.
        if (dst == null) dst = newARGB(src.getWidth(), src.getHeight());
        Graphics2D g = dst.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return dst;
    }

    // ── metadata attribute helpers ───────────────────────────────

    private static int intAttr(NamedNodeMap attrs, String name, int def) {
        // Returns def when the map or the attribute is missing, or when the value doesn't parse as
        // an int.
        if (attrs == null) return def;
        Node n = attrs.getNamedItem(name);
        if (n == null) return def;
        try { return Integer.parseInt(n.getNodeValue()); } catch (NumberFormatException e) { return def; }
    }

    private static String strAttr(NamedNodeMap attrs, String name, String def) {
        if (attrs == null) return def;
        Node n = attrs.getNamedItem(name);
        // Returns the raw attribute text without validation.
        return n != null ? n.getNodeValue() : def;
    }
}
