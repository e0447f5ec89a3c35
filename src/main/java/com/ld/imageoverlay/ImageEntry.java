package com.ld.imageoverlay;

/**
 * One overlay image's settings as stored in JSON. Later entries in the list are drawn on top.
 */
public class ImageEntry {
    public String fileName;
    public boolean enabled;
    public float x;
    public float y;
    public float scale;   // 1.0 = original size
    public float alpha;   // 0.0 – 1.0
    public int boundKey;  // GLFW key code, -1 = none
    public boolean flipX; // horizontal mirror
    public boolean flipY; // vertical mirror

    // Transient fields — not saved to JSON
    public transient boolean _keyWasDown = false;

    /**
     * Gson uses this constructor, so these defaults also fill fields missing from a loaded file.
     */
    public ImageEntry() {
        this.enabled = true;
        this.x  = 10f;
        this.y  = 10f;
        this.scale = 1f;
        this.alpha = 1f;
        this.boundKey = -1;
    }

    public ImageEntry(String fileName) {
        this();
        this.fileName = fileName;
    }
}
