/*
 * Loads image files from the configured images folder into client textures keyed by file name, and
 * returns the id to draw for each name. load and reloadAll decode a file either as a GIF, with one
 * texture per frame plus per-frame delays, or as a still image, trying ImageIO before the
 * class_1011 reader. tickGifs must be called with elapsed time to move each GIF's current frame,
 * and getTexture reads that frame. Flipped variants are built on demand by re-reading the file and
 * are cached until unloadAll releases the registered textures and clears every map.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.GifDecoder;
import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverlayTextureManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("imageoverlay");
    private static final String MOD_ID = "imageoverlay";

    // fileName -> GPU texture id (static images)
    private final Map<String, class_2960> staticTextures = new HashMap<>();
    // fileName -> list of frame identifiers for gifs
    private final Map<String, List<class_2960>> gifFrames = new HashMap<>();
    // fileName -> list of delays
    private final Map<String, List<Integer>> gifDelays = new HashMap<>();
    // fileName -> current gif frame index
    private final Map<String, Integer> gifCurrentFrame = new HashMap<>();
    // fileName -> accumulated ms
    private final Map<String, Long> gifAccumMs = new HashMap<>();

    // fileName -> width/height dimension cache
    private final Map<String, int[]> dimensions = new HashMap<>();

    // flipped texture cache: "filename|flipX|flipY" -> Identifier
    private final Map<String, class_2960> flippedCache = new HashMap<>();

    private static OverlayTextureManager instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static OverlayTextureManager getInstance() {
        if (instance == null) instance = new OverlayTextureManager();
        return instance;
    }

    /** Unloads everything and reloads all configured images */
    public void reloadAll() {
        // Unloading first means that textures of entries dropped from the config, and flipped
        // copies of old pixels, do not stay in the maps.
        unloadAll();
        for (ImageEntry entry : OverlayConfig.getInstance().entries) {
            load(entry.fileName);
        }
    }

    /** Load a single image by filename (must already exist in IMAGES_DIR) */
    public void load(String fileName) {
        Path path = OverlayConfig.IMAGES_DIR.resolve(fileName);
        // A missing file is skipped without logging, so the name stays unloaded: isLoaded is false
        // and getTexture returns null.
        if (!Files.exists(path)) return;

        try {
            // The extension check ignores case, so "A.GIF" takes the GIF path; every other
            // extension takes the still-image path.
            if (fileName.toLowerCase().endsWith(".gif")) {
                try (InputStream is = Files.newInputStream(path)) {
                    loadGif(fileName, is);
                }
            } else {
                loadStaticAny(fileName, path);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load image: {}", fileName, e);
        }
    }

    /**
     * Two-step decode: an ImageIO result is converted with bufferedToNative; if ImageIO returns
     * null or throws, the file is opened again and read by class_1011.method_4309. Either way the
     * size is stored, and the id "overlay/<sanitized name>" is registered through method_4616.
     */
    private void loadStaticAny(String fileName, Path path) throws IOException {
        // Try ImageIO first
        try {
            BufferedImage bi;
            try (InputStream is = new BufferedInputStream(Files.newInputStream(path))) {
                bi = ImageIO.read(is);
                if (bi != null) {
                    // Convert BufferedImage -> NativeImage
                    dimensions.put(fileName, new int[]{bi.getWidth(), bi.getHeight()});
                    class_1011 ni = bufferedToNative(bi);
                    class_2960 id = class_2960.method_60655(MOD_ID, "overlay/" + sanitize(fileName));
                    class_1043 tex = new class_1043(ni);
                    class_310.method_1551().method_1531().method_4616(id, tex);
                    staticTextures.put(fileName, id);
                }
            }
            // Returns only when ImageIO produced an image. A null result falls through to the
            // second reader, so the name is not left unloaded.
            if (bi != null) return;
        } catch (Exception e) {
            // The first reader's failure is logged at debug level only, because the fallback may
            // still succeed. Exceptions from the fallback are not caught here.
            LOGGER.debug("ImageIO failed for {}, trying NativeImage: {}", fileName, e.getMessage());
        }
        // fall back to NativeImage (for formats Mojang supports natively)
        try (InputStream is2 = Files.newInputStream(path)) {
            class_1011 image = class_1011.method_4309(is2);
            dimensions.put(fileName, new int[]{image.method_4307(), image.method_4323()});
            class_2960 id = class_2960.method_60655(MOD_ID, "overlay/" + sanitize(fileName));
            class_1043 tex = new class_1043(image);
            class_310.method_1551().method_1531().method_4616(id, tex);
            staticTextures.put(fileName, id);
        }
    }

    /**
     * An empty decode adds no entry, so the file counts as not loaded. Frame i gets the path
     * "overlay/<sanitized>_f<i>"; for example, frame 3 of "anim.gif" becomes
     * "overlay/anim.gif_f3".
     */
    private void loadGif(String fileName, InputStream is) {
        List<GifDecoder.GifFrame> frames = GifDecoder.decode(is);
        if (frames.isEmpty()) return;

        List<class_2960> ids = new ArrayList<>();
        List<Integer> delays = new ArrayList<>();

        for (int i = 0; i < frames.size(); i++) {
            GifDecoder.GifFrame frame = frames.get(i);
            BufferedImage bi = frame.image();

            // The size is taken from frame 0 only. The flip code later uses this size for
            // whichever frame it copies.
            if (i == 0) dimensions.put(fileName, new int[]{bi.getWidth(), bi.getHeight()});

            class_2960 id = class_2960.method_60655(MOD_ID, "overlay/" + sanitize(fileName) + "_f" + i);
            try {
                class_1011 ni = bufferedToNative(bi);
                class_1043 tex = new class_1043(ni);
                class_310.method_1551().method_1531().method_4616(id, tex);
            } catch (Exception e) {
                LOGGER.error("Failed to upload GIF frame {} of {}", i, fileName, e);
            }
            // The id and delay are added even when the upload above failed, so frame indices stay
            // aligned with the delays list.
            ids.add(id);
            delays.add(frame.delayMs());
        }

        gifFrames.put(fileName, ids);
        gifDelays.put(fileName, delays);
        // Each GIF starts at frame 0 with no accumulated time.
        gifCurrentFrame.put(fileName, 0);
        gifAccumMs.put(fileName, 0L);
    }

    /** Convert BufferedImage (any type) to Minecraft NativeImage (RGBA, 32-bit) */
    private class_1011 bufferedToNative(BufferedImage src) {
        // Force ARGB to ensure we have alpha
        BufferedImage bi = src;
        // Images of any other type are redrawn onto an ARGB canvas of the same size before their
        // pixels are read.
        if (src.getType() != BufferedImage.TYPE_INT_ARGB) {
            bi = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
            bi.getGraphics().drawImage(src, 0, 0, null);
        }
        int w = bi.getWidth(), h = bi.getHeight();
        // NativeImage constructor takes (Format, width, height, useStb) — pass false for useStb to avoid STB allocation
        class_1011 ni = new class_1011(class_1011.class_1012.field_4997, w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Copies one pixel per call, so the cost grows with width times height; a 512×512
                // image takes 262,144 calls.
                ni.method_61941(x, y, bi.getRGB(x, y));
            }
        }
        return ni;
    }

    /** Advances GIF frames. deltaMs = ms elapsed since the last call. */
    public void tickGifs(long deltaMs) {
        // Leftover time carries over between calls, and one call can skip several frames. Example:
        // delays [100, 50], frame 0, accum 30, deltaMs 140 gives accum 170. That becomes 70 on
        // frame 1, then 20 on frame 0, where the loop stops.
        for (String fileName : gifFrames.keySet()) {
            List<Integer> delays = gifDelays.get(fileName);
            long accum = gifAccumMs.getOrDefault(fileName, 0L) + deltaMs;
            int frame = gifCurrentFrame.getOrDefault(fileName, 0);

            int delay = delays.get(frame);
            while (accum >= delay) {
                accum -= delay;
                // The modulo wraps the index past the last frame, so the animation loops.
                frame = (frame + 1) % delays.size();
                delay = delays.get(frame);
            }
            gifCurrentFrame.put(fileName, frame);
            gifAccumMs.put(fileName, accum);
        }
    }

    /** Returns the Identifier to render, or null if not loaded. */
    public class_2960 getTexture(String fileName) {
        // A GIF entry takes priority over a still entry of the same name. A name found in neither
        // map gives null.
        if (gifFrames.containsKey(fileName)) {
            int frame = gifCurrentFrame.getOrDefault(fileName, 0);
            List<class_2960> frames = gifFrames.get(fileName);
            if (!frames.isEmpty()) return frames.get(frame);
        }
        return staticTextures.get(fileName);
    }

    /** Returns the Identifier to render for a given flip state, generating a cached flipped texture if needed. */
    public class_2960 getTexture(String fileName, boolean flipX, boolean flipY) {
        // With no flip requested, this is the plain lookup and nothing is cached.
        if (!flipX && !flipY) return getTexture(fileName);

        // For GIF: use current frame key so animation and flip both work
        String baseKey;
        class_2960 baseId;
        if (gifFrames.containsKey(fileName)) {
            int frame = gifCurrentFrame.getOrDefault(fileName, 0);
            // The key includes the current frame, so each GIF frame gets its own flipped copy, for
            // example "cat.gif|frame2|true|false".
            baseKey = fileName + "|frame" + frame;
            List<class_2960> frames = gifFrames.get(fileName);
            if (frames.isEmpty()) return null;
            baseId = frames.get(frame);
        } else {
            baseKey = fileName;
            baseId = staticTextures.get(fileName);
        }
        if (baseId == null) return null;

        String cacheKey = baseKey + "|" + flipX + "|" + flipY;
        if (flippedCache.containsKey(cacheKey)) return flippedCache.get(cacheKey);

        // Need to create a flipped copy
        int[] dim = dimensions.getOrDefault(fileName, new int[]{1, 1});
        int w = dim[0], h = dim[1];
        class_1011 src = null, dst = null;
        try {
            // Re-read from file to get pixel data
            Path path = OverlayConfig.IMAGES_DIR.resolve(fileName);
            // If the file is gone since loading, the unflipped texture is returned instead.
            if (!Files.exists(path)) return getTexture(fileName);

            if (fileName.toLowerCase().endsWith(".gif")) {
                try (InputStream is = Files.newInputStream(path)) {
                    // The whole GIF is decoded again just to take the current frame. An index past
                    // the decoded count falls back to the unflipped texture.
                    List<GifDecoder.GifFrame> frames = GifDecoder.decode(is);
                    int frame = gifCurrentFrame.getOrDefault(fileName, 0);
                    if (frame >= frames.size()) return getTexture(fileName);
                    src = bufferedToNative(frames.get(frame).image());
                }
            } else {
                // Prefer ImageIO
                try (InputStream is = new BufferedInputStream(Files.newInputStream(path))) {
                    BufferedImage bi = ImageIO.read(is);
                    if (bi != null) {
                        src = bufferedToNative(bi);
                    } else {
                        // fall back to NativeImage read
                        try (InputStream is2 = Files.newInputStream(path)) {
                            src = class_1011.method_4309(is2);
                        }
                    }
                }
            }

            // Re-create a NativeImage raw copy to flip pixel by pixel
            dst = new class_1011(class_1011.class_1012.field_4997, w, h, false);

            // Flip
            for (int py = 0; py < h; py++) {
                for (int px = 0; px < w; px++) {
                    // Mirror mapping: with w=4, flipX maps columns 0→3, 1→2, 2→1 and 3→0, and
                    // flipY does the same for rows.
                    int sx = flipX ? (w - 1 - px) : px;
                    int sy = flipY ? (h - 1 - py) : py;
                    dst.method_61941(px, py, src.method_61940(sx, sy));
                }
            }
            // src is closed once copied. dst is handed to the new class_1043 and is not closed on
            // this path.
            src.close();

            String idSuffix = sanitize(fileName) + (flipX ? "_fx" : "") + (flipY ? "_fy" : "");
            // Flipped GIF frames get a frame suffix; for example, "anim.gif" flipped on X at frame
            // 2 becomes "overlay/flip/anim.gif_fx_f2".
            if (gifFrames.containsKey(fileName)) idSuffix += "_f" + gifCurrentFrame.getOrDefault(fileName, 0);
            class_2960 id = class_2960.method_60655(MOD_ID, "overlay/flip/" + idSuffix);
            class_1043 tex = new class_1043(dst);
            class_310.method_1551().method_1531().method_4616(id, tex);
            flippedCache.put(cacheKey, id);
            return id;
        } catch (Exception e) {
            // On any failure, both images are closed and the unflipped texture is returned.
            // Nothing is cached, so the next call tries again.
            LOGGER.error("Failed to create flipped texture for {}", fileName, e);
            if (src != null) src.close();
            if (dst != null) dst.close();
            return getTexture(fileName);
        }
    }

    public int[] getDimensions(String fileName) {
        // Unknown names report 64×64 instead of null.
        return dimensions.getOrDefault(fileName, new int[]{64, 64});
    }

    public boolean isLoaded(String fileName) {
        return staticTextures.containsKey(fileName) || gifFrames.containsKey(fileName);
    }

    /** Unload all GPU textures */
    public void unloadAll() {
        class_1060 tm = class_310.method_1551().method_1531();
        // Every id the maps hold, flipped copies included, goes to method_4615 before the maps are
        // cleared, because nothing records those ids afterwards.
        staticTextures.forEach((k, id) -> tm.method_4615(id));
        gifFrames.forEach((k, ids) -> ids.forEach(tm::method_4615));
        flippedCache.forEach((k, id) -> tm.method_4615(id));
        staticTextures.clear();
        gifFrames.clear();
        gifDelays.clear();
        gifCurrentFrame.clear();
        gifAccumMs.clear();
        dimensions.clear();
        flippedCache.clear();
    }

    private String sanitize(String name) {
        // Lowercases the name and replaces each character outside a-z, 0-9, "_", "." and "/" with
        // "_". For example, "My Pic (2).PNG" becomes "my_pic__2_.png".
        return name.toLowerCase().replaceAll("[^a-z0-9_./]", "_");
    }
}
