/*
 * A screen for moving and scaling overlay entries with the mouse, changing the shared
 * OverlayConfig entries in place and reading image sizes from OverlayTextureManager. A button-0
 * press picks the topmost enabled, loaded image under the cursor and records where in the image it
 * was grabbed. Drag events then move that image, passing through snap when shift is held, and snap
 * records guide positions that rendering draws. Release ends the drag. Vertical scroll over an
 * image changes its scale. The config is saved from the Done button and in method_25419.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Full-screen drag editor for overlay images.
 * <ul>
 *   <li>Normal drag — free movement</li>
 *   <li>SHIFT + drag — snaps position to an {@value #GRID_SIZE}px grid and to screen/center guides</li>
 *   <li>Scroll wheel over an image — scale it up / down</li>
 *   <li>Esc / Done — save positions and close</li>
 * </ul>
 */
public class OverlayDragScreen extends class_437 {

    private static final int GRID_SIZE    = 8;   // px per grid cell
    private static final int SNAP_THRESHOLD = 10; // px radius to snap to guides

    private final OverlayConfig cfg;
    private final OverlayTextureManager tm;

    /**
     * The entry being moved, or null; the offsets keep the grabbed point under the cursor while
     * dragging.
     */
    private ImageEntry dragging    = null;
    private double     dragOffsetX = 0;
    private double     dragOffsetY = 0;

    /**
     * Written by snap and read by rendering; cleared on every unsnapped drag and on release so no
     * stale guide stays visible.
     */
    private boolean snapGuideX = false;
    private boolean snapGuideY = false;
    private int     snapGX, snapGY;

    public OverlayDragScreen() {
        super(class_2561.method_43470("Drag Overlays"));
        this.cfg = OverlayConfig.getInstance();
        this.tm  = OverlayTextureManager.getInstance();
    }

    @Override
    protected void method_25426() {
        // The button is 100 by 20, centred on field_22789 and 28 above the bottom of field_22790;
        // snap uses these two fields as screen width and height.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), btn -> {
            cfg.save();
            method_25419();
        }).method_46434(field_22789 / 2 - 50, field_22790 - 28, 100, 20).method_46431());
    }

    @Override
    public void method_25419() {
        // Saving before super persists positions however this method is reached, not only through
        // Done.
        cfg.save();
        super.method_25419();
    }

    // ── helpers ──────────────────────────────────────────────────

    private boolean isShiftHeld() {
        // Reads the physical shift keys through GLFW on each call, so pressing or releasing shift
        // mid-drag takes effect on the next drag event.
        long handle = field_22787.method_22683().method_4490();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT)  == GLFW.GLFW_PRESS ||
               GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    /**
     * Snap raw position (top-left of image) to the nearest grid line or
     * screen/center guide, returning the snapped top-left position.
     */
    private float[] snap(float rawX, float rawY, int imgW, int imgH) {
        // Reset on every call so a guide from an earlier snap doesn't stay set once the image
        // moves away.
        snapGuideX = false;
        snapGuideY = false;

        // Grid snap
        float x = Math.round(rawX / GRID_SIZE) * GRID_SIZE;
        float y = Math.round(rawY / GRID_SIZE) * GRID_SIZE;

        int width  = field_22789;
        int height = field_22790;

        // Center guides — check image center against screen center
        float centerX = (width  - imgW) / 2f;
        if (Math.abs(x - centerX) <= SNAP_THRESHOLD) {
            x = centerX; snapGuideX = true; snapGX = width / 2;
        }
        float centerY = (height - imgH) / 2f;
        if (Math.abs(y - centerY) <= SNAP_THRESHOLD) {
            y = centerY; snapGuideY = true; snapGY = height / 2;
        }

        // Screen edge guides
        if (Math.abs(x) <= SNAP_THRESHOLD)         { x = 0;           snapGuideX = true; snapGX = 0; }
        if (Math.abs(x + imgW - width) <= SNAP_THRESHOLD) { x = width - imgW;  snapGuideX = true; snapGX = width; }
        if (Math.abs(y) <= SNAP_THRESHOLD)          { y = 0;           snapGuideY = true; snapGY = 0; }
        if (Math.abs(y + imgH - height) <= SNAP_THRESHOLD) { y = height - imgH; snapGuideY = true; snapGY = height; }

        return new float[]{x, y};
    }

    // ── rendering ────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Shift is checked every frame, so the hint, grid and guides appear as soon as the key
        // goes down.
        boolean shiftHeld = isShiftHeld();

        // Hint text
        String hint = shiftHeld
            ? "SHIFT: grid+snap active | Scroll = scale | Esc = save"
            : "Drag images | Hold SHIFT to snap | Scroll = scale";
        context.method_25303(field_22793, hint, 4, 4, shiftHeld ? 0xFF44FFFF : 0xAAFFFFFF);

        // Snap guides
        if (shiftHeld && dragging != null) {
            // Guides are 2 px wide and drawn only during a shift-drag.
            if (snapGuideX) context.method_25294(snapGX - 1, 0,       snapGX + 1, field_22790, 0xAA00FFFF);
            if (snapGuideY) context.method_25294(0, snapGY - 1,       field_22789, snapGY + 1, 0xAA00FFFF);
        }

        // Grid overlay while shift is held
        if (shiftHeld) {
            // One faint 1 px line every GRID_SIZE pixels, across the full width and height.
            for (int gx = 0; gx < field_22789;  gx += GRID_SIZE)
                context.method_25294(gx, 0,  gx + 1, field_22790, 0x1AFFFFFF);
            for (int gy = 0; gy < field_22790; gy += GRID_SIZE)
                context.method_25294(0, gy,  field_22789, gy + 1, 0x1AFFFFFF);
        }

        // Draw images + selection border
        for (ImageEntry e : cfg.entries) {
            // Entries are drawn in list order, so later ones appear on top, matching the reverse
            // search used for clicks and scrolls.
            if (!e.enabled || !tm.isLoaded(e.fileName)) continue;
            class_2960 tex = tm.getTexture(e.fileName);
            if (tex == null) continue;

            int[] dim   = tm.getDimensions(e.fileName);
            // Example: a 64 px image at scale 0.5 draws 32 px wide; the floor of 1 keeps tiny
            // scales visible.
            int   drawW = Math.max(1, (int)(dim[0] * e.scale));
            int   drawH = Math.max(1, (int)(dim[1] * e.scale));
            int   drawX = (int) e.x;
            int   drawY = (int) e.y;

            boolean hovered = mouseX >= drawX && mouseX <= drawX + drawW
                           && mouseY >= drawY && mouseY <= drawY + drawH;

            if (hovered || e == dragging) {
                // A rectangle 1 px larger on each side, drawn before the image, shows as a yellow
                // border around it.
                context.method_25294(drawX - 1, drawY - 1, drawX + drawW + 1, drawY + drawH + 1, 0x88FFFF00);
            }

            // A flipped variant is requested only when a flip is set, and the unflipped texture is
            // used if none comes back.
            class_2960 drawTex = (!e.flipX && !e.flipY) ? tex
                    : tm.getTexture(e.fileName, e.flipX, e.flipY);
            if (drawTex == null) drawTex = tex;

            context.method_25290(class_1921::method_62277, drawTex,
                drawX, drawY, 0.0F, 0.0F, drawW, drawH, drawW, drawH);
        }

        // super runs last, so anything it draws lands on top of the images.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    // ── input ────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Searching from the end finds the image drawn last, which is the visible one where images
        // overlap.
        if (button == 0) {
            // Iterate in reverse so topmost image wins on overlap
            for (int i = cfg.entries.size() - 1; i >= 0; i--) {
                ImageEntry e = cfg.entries.get(i);
                if (!e.enabled || !tm.isLoaded(e.fileName)) continue;
                int[] dim = tm.getDimensions(e.fileName);
                int w = (int)(dim[0] * e.scale);
                int h = (int)(dim[1] * e.scale);
                if (mouseX >= e.x && mouseX <= e.x + w && mouseY >= e.y && mouseY <= e.y + h) {
                    dragging    = e;
                    // Example: pressing at x 50 on an image at x 40 gives an offset of 10, so a
                    // later mouseX of 70 moves it to 60.
                    dragOffsetX = mouseX - e.x;
                    dragOffsetY = mouseY - e.y;
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Only a drag that started on an image is handled here; all others go to super.
        if (button == 0 && dragging != null) {
            float rawX = (float)(mouseX - dragOffsetX);
            float rawY = (float)(mouseY - dragOffsetY);

            if (isShiftHeld()) {
                // Size uses the current scale, so an image rescaled earlier snaps by its new size.
                int[] dim = tm.getDimensions(dragging.fileName);
                int w = Math.max(1, (int)(dim[0] * dragging.scale));
                int h = Math.max(1, (int)(dim[1] * dragging.scale));
                float[] snapped = snap(rawX, rawY, w, h);
                dragging.x = snapped[0];
                dragging.y = snapped[1];
            } else {
                // Clearing the flags keeps the guides from an earlier shift-drag off screen.
                snapGuideX = false;
                snapGuideY = false;
                dragging.x  = rawX;
                dragging.y  = rawY;
            }
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Ends the drag; the position stays in the entry until a save writes it.
            dragging   = null;
            snapGuideX = false;
            snapGuideY = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Picks the topmost image under the cursor, like a press, but any scroll counts, without a
        // button check.
        for (int i = cfg.entries.size() - 1; i >= 0; i--) {
            ImageEntry e = cfg.entries.get(i);
            if (!e.enabled || !tm.isLoaded(e.fileName)) continue;
            int[] dim = tm.getDimensions(e.fileName);
            int w = (int)(dim[0] * e.scale);
            int h = (int)(dim[1] * e.scale);
            if (mouseX >= e.x && mouseX <= e.x + w && mouseY >= e.y && mouseY <= e.y + h) {
                // Each scroll unit adds 0.1: scale 1.0 with verticalAmount 1 becomes 1.1, and
                // results are clamped to 0.1..10.
                e.scale = Math.max(0.1f, Math.min(10.0f, e.scale + (float) verticalAmount * 0.1f));
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}
}
