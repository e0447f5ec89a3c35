/*
 * Persists the overlay entry list as pretty-printed JSON in CustomOverlay/config.json under
 * Fabric's config directory and keeps it in step with the files in its images subfolder.
 * getInstance lazily loads one shared instance. syncWithDisk adds entries for new image files and
 * drops entries whose files are gone. Callers change entries directly and call save to write them
 * back.
 */
package com.ld.imageoverlay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverlayConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("imageoverlay");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final Path CONFIG_DIR  = FabricLoader.getInstance().getConfigDir().resolve("CustomOverlay");
    public static final Path IMAGES_DIR  = CONFIG_DIR.resolve("images");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("config.json");

    /**
     * List order is the drawing order, and the JSON order; syncWithDisk appends new files at the
     * end.
     */
    public List<ImageEntry> entries = new ArrayList<>();

    private static OverlayConfig instance;

    public static OverlayConfig getInstance() {
        // Only the first call reads the file; later calls return the same object even if the file
        // changes.
        if (instance == null) instance = load();
        return instance;
    }

    /** Creates the images folder and synchronises entries with files on disk. */
    public void syncWithDisk() {
        try {
            // Creating the folder first keeps Files.list from failing when the folder doesn't
            // exist yet.
            Files.createDirectories(IMAGES_DIR);
            // Add any image files found on disk that aren't in the list yet
            try (Stream<Path> stream = Files.list(IMAGES_DIR)) {
                stream.filter(p -> {
                    // The extension match ignores case, so "Photo.PNG" is accepted, but the entry
                    // keeps the name with its original case.
                    String name = p.getFileName().toString().toLowerCase();
                    return name.endsWith(".png") || name.endsWith(".jpg")
                        || name.endsWith(".jpeg") || name.endsWith(".gif")
                        || name.endsWith(".bmp")  || name.endsWith(".tiff")
                        || name.endsWith(".tif")  || name.endsWith(".webp")
                        || name.endsWith(".tga")  || name.endsWith(".ico");
                }).forEach(p -> {
                    String name = p.getFileName().toString();
                    // The duplicate check compares names exactly, so names that differ only in
                    // case count as separate entries.
                    boolean exists = entries.stream().anyMatch(e -> e.fileName.equals(name));
                    if (!exists) entries.add(new ImageEntry(name));
                });
            }
            // Remove entries whose files no longer exist on disk
            entries.removeIf(e -> !Files.exists(IMAGES_DIR.resolve(e.fileName)));
        } catch (IOException ex) {
            // If listing throws, the removal step above is skipped for this call.
            LOGGER.error("Failed to sync images folder", ex);
        }
    }

    public static OverlayConfig load() {
        if (Files.exists(CONFIG_FILE)) {
            try (Reader r = Files.newBufferedReader(CONFIG_FILE)) {
                // Gson returns null for an empty file, which falls through to a new empty config.
                OverlayConfig cfg = GSON.fromJson(r, OverlayConfig.class);
                if (cfg != null) return cfg;
            } catch (IOException | JsonParseException ex) {
                LOGGER.error("Failed to load overlay config", ex);
            }
        }
        // A missing, empty or unreadable file all give a config with no entries.
        return new OverlayConfig();
    }

    public void save() {
        try {
            Files.createDirectories(CONFIG_DIR);
            // newBufferedWriter with no options truncates the existing file before writing.
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(this, w);
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to save overlay config", ex);
        }
    }

    public ImageEntry getEntry(String fileName) {
        // Returns the first entry with this exact name, or null.
        return entries.stream().filter(e -> e.fileName.equals(fileName)).findFirst().orElse(null);
    }
}
