/*
 * Provides the settings screen for image overlay entries held in the shared config: a scrollable
 * list on the left and an editor for the selected entry on the right. Interactive controls are
 * re-created by rebuildWidgets whenever the selection, order or scroll position changes, because
 * each row button and each editor control captures the index or entry it was built for. The draw
 * pass in method_25394 works out row positions with the same formula as rebuildWidgets, so painted
 * rows and their buttons stay aligned. The fields selectedIndex, scrollOffset and waitingForKey
 * carry state across rebuilds, and the two slider classes write straight into the chosen
 * ImageEntry.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Settings screen — two-column layout.
 *
 * Left column: scrollable list of overlay images, one row per entry with
 * layer number, visibility dot, key-bind dot, thumbnail, name and up/down buttons.
 * Right column: settings for the selected entry (scale, alpha, visibility,
 * key bind, flips) plus a preview.
 *
 * Layout details:
 *  Left column  x=5..225   (LIST_X, LIST_W=220)
 *  Right column starts at x=235 (PANEL_X)
 *  Row height   26 px per list entry
 */
public class OverlayScreen extends class_437 {

    // ── Column layout ──────────────────────────────────────────────────────
    /** Left edge of the list panel. */
    private static final int LIST_X = 5;
    /** Width of the list panel. */
    private static final int LIST_W  = 220;
    /** Right edge of the list panel. */
    private static final int LIST_RIGHT = LIST_X + LIST_W; // 225
    /** x where the settings panel begins (10 px after the list). */
    private static final int PANEL_X = LIST_RIGHT + 10;    // 235
    /** Height of each row in the list. */
    private static final int ROW_H = 26;
    /** Width of up/down buttons on the right edge of each row. */
    private static final int BTN_W = 16;

    // Scale slider range: [0.1 .. 5.0]
    private static final float SLIDER_SCALE_MIN = 0.10f;
    /**
     * Together with the minimum this gives the 4.9 span that ScaleSlider maps its 0..1 position
     * onto; the text field can still set scales outside it.
     */
    private static final float SLIDER_SCALE_MAX = 5.00f;

    /**
     * The entries list here is edited in place by reordering, toggles, sliders and key binds;
     * within this screen only the flip toggles, Reload and Save & Close call save.
     */
    private final OverlayConfig cfg;
    /**
     * Looked up by file name for thumbnails and the preview; Reload also asks it to reload every
     * texture.
     */
    private final OverlayTextureManager tm;

    /**
     * Index into cfg.entries of the entry in the right panel, or -1 for none; it is range-checked
     * before the editor is built or drawn, since the list can change.
     */
    private int selectedIndex  = -1;
    /**
     * Index of the entry drawn in the top row; mouse scrolling clamps it to 0..size-1, so with one
     * entry it stays 0.
     */
    private int scrollOffset   = 0;
    /**
     * Set by the bind button; the next key press becomes the binding, while Escape, any mouse
     * click or a rebuild cancels it.
     */
    private boolean waitingForKey = false;

    /**
     * Current editor widgets, kept so key handling and the two scale inputs can update each other;
     * rebuildWidgets nulls the scale pair before making new ones.
     */
    private class_4185  bindButton;
    private class_342 scaleField;
    private ScaleSlider   scaleSlider;

    /**
     * Only the two singletons are fetched here; widgets are built later through method_25426.
     */
    public OverlayScreen() {
        super(class_2561.method_43470("Image Overlay Settings"));
        this.cfg = OverlayConfig.getInstance();
        this.tm  = OverlayTextureManager.getInstance();
    }

    @Override
    protected void method_25426() {
        // Shares one build path between first display and every later list or selection change.
        rebuildWidgets();
    }

    // ── Build widgets ──────────────────────────────────────────────────────

    private void rebuildWidgets() {
        this.method_37067();
        // A rebuild drops any pending key capture and forgets the old scale widgets; they are made
        // again below only if an entry is selected.
        waitingForKey = false;
        scaleField    = null;
        scaleSlider   = null;

        // ── Bottom buttons: Reload + Save & Close ───────────────────────────
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Reload"), btn -> {
            // Config is reconciled with disk before textures reload, then saved and the screen
            // rebuilt; selectedIndex may now exceed a shorter list, which the range check below
            // tolerates.
            cfg.syncWithDisk();
            tm.reloadAll();
            cfg.save();
            rebuildWidgets();
        }).method_46434(LIST_X, this.field_22790 - 28, 70, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Save & Close"), btn -> {
            // Saves first so scale, alpha, visibility and key changes made here are written.
            cfg.save();
            this.method_25419();
        }).method_46434(this.field_22789 - 110, this.field_22790 - 28, 100, 20).method_46431());

        // The live config list, not a copy, so the swaps below change the stored order.
        List<ImageEntry> entries = cfg.entries;
        // Rows live between y=25 and 40 px above the bottom; render and click handling use the
        // same bounds.
        int visibleStart = 25;
        int visibleEnd   = this.field_22790 - 40;

        // ── Left panel: entry rows ──────────────────────────────────────────
        for (int i = 0; i < entries.size(); i++) {
            // With scrollOffset 2, entry 3 sits at 25 + 1*26 = 51 and entry 0 at 25 - 52 = -27.
            int drawY = visibleStart + (i - scrollOffset) * ROW_H;
            // Entry 0 at -27 is skipped since -27 < 25 - 26 = -1, so no buttons are made for rows
            // off the list.
            if (drawY < visibleStart - ROW_H || drawY > visibleEnd) continue;

            // The lambdas capture this position, not the entry, so they are only valid until the
            // next rebuild.
            final int idx = i;
            // 225 - 32 - 2 = 191; the down button then sits at 191 + 17 = 208 and ends at 224,
            // inside the list edge.
            int btnBase = LIST_RIGHT - 2 * BTN_W - 2;   // up-button x (191)

            // Up arrow button
            class_4185 upBtn = class_4185.method_46430(class_2561.method_43470("\u25b2"), btn -> {
                // Swaps with the entry above and moves the selection along, whether it was on this
                // entry or its neighbour, so the same image stays selected.
                if (idx > 0) {
                    Collections.swap(cfg.entries, idx, idx - 1);
                    if (selectedIndex == idx) selectedIndex = idx - 1;
                    else if (selectedIndex == idx - 1) selectedIndex = idx;
                    // Needed because every row button captured its old index.
                    rebuildWidgets();
                }
            }).method_46434(btnBase, drawY + 2, BTN_W, 22).method_46431();
            // False only on the first row, matching the guard in the callback.
            upBtn.field_22763 = idx > 0;
            this.method_37063(upBtn);

            // Down arrow button
            class_4185 downBtn = class_4185.method_46430(class_2561.method_43470("\u25bc"), btn -> {
                if (idx < cfg.entries.size() - 1) {
                    Collections.swap(cfg.entries, idx, idx + 1);
                    if (selectedIndex == idx) selectedIndex = idx + 1;
                    else if (selectedIndex == idx + 1) selectedIndex = idx;
                    rebuildWidgets();
                }
            }).method_46434(btnBase + BTN_W + 1, drawY + 2, BTN_W, 22).method_46431();
            // False only on the last row, the mirror of the up button.
            downBtn.field_22763 = idx < entries.size() - 1;
            this.method_37063(downBtn);

        }

        // ── Right panel: settings for selected entry ────────────────────────
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            // Every editor control below captures e, so edits go straight into this entry until
            // the next rebuild.
            ImageEntry e = entries.get(selectedIndex);

            // Controls step down 30 px from here; render draws the Scale and Alpha labels at y=55
            // and 85, 10 px above the first two rows.
            int sy = 65;

            // ── Image scale slider [0.1 .. 5.0] → x0.10 .. x5.00 ────────
            scaleSlider = new ScaleSlider(PANEL_X, sy, 130, 20, e, this);
            this.method_37063(scaleSlider);

            // Text field for precise value
            scaleField = new class_342(field_22793,
                    PANEL_X + 134, sy, 55, 20, class_2561.method_43470("scale"));
            scaleField.method_1880(8);
            scaleField.method_1852(String.format("%.3f", e.scale));
            // Each text change is parsed; invalid or non-positive input is ignored and the last
            // good scale stays.
            scaleField.method_1863(text -> applyScaleFromField(e, text));
            this.method_37063(scaleField);

            // ── Alpha slider [0.0 .. 1.0] ────────────────────────────────
            this.method_37063(new AlphaSlider(PANEL_X, sy + 30, 190, 20, e));

            // ── Visible toggle ───────────────────────────────────────────
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(e.enabled ? "Visible: ON" : "Visible: OFF"), btn -> {
                // Changes only the entry and label; nothing is saved until Save & Close or Reload.
                e.enabled = !e.enabled;
                btn.method_25355(class_2561.method_43470(e.enabled ? "Visible: ON" : "Visible: OFF"));
            }).method_46434(PANEL_X, sy + 60, 120, 20).method_46431());

            // ── Key bind button ──────────────────────────────────────────
            bindButton = class_4185.method_46430(
                    class_2561.method_43470(bindLabel(e)), btn -> {
                // Arms capture; method_25404 then consumes the next key before the superclass sees
                // it.
                waitingForKey = true;
                btn.method_25355(class_2561.method_43470("Press a key..."));
            }).method_46434(PANEL_X, sy + 90, 160, 20).method_46431();
            this.method_37063(bindButton);

            // ── Unbind button ────────────────────────────────────────────
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Unbind"), btn -> {
                // -1 is the no-binding value that bindLabel and the row's key dot test for.
                e.boundKey = -1;
                if (bindButton != null) bindButton.method_25355(class_2561.method_43470(bindLabel(e)));
                waitingForKey = false;
            }).method_46434(PANEL_X + 165, sy + 90, 50, 20).method_46431());

            // ── Flip H / V ───────────────────────────────────────────────
            class_4185 flipXBtn = class_4185.method_46430(
                    class_2561.method_43470(e.flipX ? "Flip H: ON" : "Flip H: OFF"), btn -> {
                e.flipX = !e.flipX;
                btn.method_25355(class_2561.method_43470(e.flipX ? "Flip H: ON" : "Flip H: OFF"));
                // Unlike the visibility toggle, flips are saved at once.
                cfg.save();
            }).method_46434(PANEL_X, sy + 120, 95, 20).method_46431();
            this.method_37063(flipXBtn);

            class_4185 flipYBtn = class_4185.method_46430(
                    class_2561.method_43470(e.flipY ? "Flip V: ON" : "Flip V: OFF"), btn -> {
                e.flipY = !e.flipY;
                btn.method_25355(class_2561.method_43470(e.flipY ? "Flip V: ON" : "Flip V: OFF"));
                cfg.save();
            }).method_46434(PANEL_X + 100, sy + 120, 95, 20).method_46431();
            this.method_37063(flipYBtn);
        }
    }

    /**
     * Accepts only positive finite values, so "0", "-1" or "NaN" leave scale unchanged, while
     * "7.5" is stored even though the slider then pins at its right end.
     */
    private void applyScaleFromField(ImageEntry e, String text) {
        try {
            float v = Float.parseFloat(text.trim());
            if (v > 0 && Float.isFinite(v)) {
                e.scale = v;
                // Moves the slider to match; syncFromEntry only relabels it, so this does not loop
                // back into the text field.
                if (scaleSlider != null) scaleSlider.syncFromEntry();
            }
        } catch (NumberFormatException ignored) {}
    }

    /** Called by ScaleSlider when dragged — syncs the text field display. */
    void syncScaleFieldFromSlider(float scale) {
        // Compares first, so a drag from 1.2341 to 1.2344 leaves the three-decimal text "1.234"
        // untouched.
        if (scaleField != null) {
            String formatted = String.format("%.3f", scale);
            if (!scaleField.method_1882().equals(formatted)) {
                scaleField.method_1852(formatted);
            }
        }
    }

    /**
     * GLFW is asked with scancode 0; when it returns null, as for keys without a printable name
     * such as F5, the label falls back to "key#294".
     */
    private String bindLabel(ImageEntry e) {
        if (e.boundKey == -1) return "Bind Key: [none]";
        String name = GLFW.glfwGetKeyName(e.boundKey, 0);
        if (name == null) name = "key#" + e.boundKey;
        return "Bind Key: [" + name.toUpperCase() + "]";
    }

    // ── Render ─────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The full-screen dim fill is drawn here because method_25420 is left empty.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);

        // List panel background
        ctx.method_25294(LIST_X,  5, LIST_RIGHT, this.field_22790 - 35, 0x88000000);

        // Clip the rows to the visible list area
        List<ImageEntry> entries = cfg.entries;
        int visibleStart = 25;
        int visibleEnd   = this.field_22790 - 40;
        // Uses the same bounds as rebuildWidgets, so the clipped rows line up with their buttons.
        ctx.method_44379(LIST_X, visibleStart, LIST_RIGHT, visibleEnd);

        // ── Left panel rows ──────────────────────────────────────────────
        for (int i = 0; i < entries.size(); i++) {
            int drawY = visibleStart + (i - scrollOffset) * ROW_H;
            if (drawY < visibleStart - ROW_H || drawY > visibleEnd) continue;

            ImageEntry e = entries.get(i);
            boolean selected = (i == selectedIndex);
            // Hover and row fill stop at x=189/190, just left of the up button at 191, matching
            // the click area in method_25402.
            boolean hovered  = mouseX >= LIST_X + 3 && mouseX <= 189
                            && mouseY >= drawY && mouseY < drawY + ROW_H - 2;

            // Row background, ends left of the up/down buttons
            int rowRight = 190;
            // Selection takes priority over hover.
            int rowBg = selected ? 0xCC4466AA
                      : hovered  ? 0xCC333333
                      :            0xCC1A1A1A;
            ctx.method_25294(LIST_X + 3, drawY, rowRight, drawY + ROW_H - 2, rowBg);

            // Layer position number
            int layerNum = entries.size() - 1 - i;
            String layerStr = String.valueOf(layerNum);
            int layerW = field_22793.method_1727(layerStr);
            ctx.method_25303(field_22793, layerStr, LIST_X + 6, drawY + 7, 0xFFFFAA44);

            // Visible dot
            int dotX = LIST_X + 6 + layerW + 5;
            ctx.method_25294(dotX, drawY + 8, dotX + 6, drawY + 14,
                    e.enabled ? 0xFF44FF44 : 0xFFFF4444);

            // Key binding indicator dot
            if (e.boundKey != -1) {
                ctx.method_25294(dotX + 9, drawY + 8, dotX + 15, drawY + 14, 0xFF44AAFF);
            }

            // Thumbnail (square, 20px, aspect-ratio preserved, centered)
            int thumbSize = 20;
            // Starts 20 px after the visibility dot, leaving room for the key dot at
            // dotX+9..dotX+15.
            int thumbX = dotX + 20;
            int thumbY = drawY + 2;
            if (tm.isLoaded(e.fileName)) {
                class_2960 tex = tm.getTexture(e.fileName);
                if (tex != null) {
                    int[] dim = tm.getDimensions(e.fileName);
                    // Fits the longer side to 20 px: a 100x50 image gives 0.2, drawn 20x10 and
                    // centred 5 px down.
                    float thumbScale = Math.min((float) thumbSize / dim[0], (float) thumbSize / dim[1]);
                    // The minimum of 1 keeps very thin images from shrinking to zero size.
                    int dw = Math.max(1, (int)(dim[0] * thumbScale));
                    int dh = Math.max(1, (int)(dim[1] * thumbScale));
                    int tx = thumbX + (thumbSize - dw) / 2;
                    int ty = thumbY + (thumbSize - dh) / 2;
                    ctx.method_25294(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0x55FFFFFF);
                    ctx.method_25290(class_1921::method_62277, tex, tx, ty,
                            0f, 0f, dw, dh, dw, dh);
                }
            } else {
                // Entries whose texture is not loaded still get the grey placeholder square.
                ctx.method_25294(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0x55FFFFFF);
            }

            // File name
            int nameX = thumbX + thumbSize + 4;
            // Name space ends 2 px before the row end; with 10 px or less no name is drawn.
            int maxNameW = rowRight - nameX - 2;
            if (maxNameW > 10) {
                String name = e.fileName;
                if (field_22793.method_1727(name) > maxNameW) {
                    // Cuts to maxNameW minus 10 px and appends "..", so the dots fit in the freed
                    // space.
                    name = field_22793.method_27523(name, maxNameW - 10) + "..";
                }
                ctx.method_25303(field_22793, name, nameX, drawY + 7, 0xFFFFFFFF);
            }
        }

        ctx.method_44380();

        // ── Right panel background ────────────────────────────────────────
        if (selectedIndex >= 0 && selectedIndex < entries.size())
            ctx.method_25294(PANEL_X - 5, 5, this.field_22789 - 5, this.field_22790 - 35, 0x88000000);

        // The superclass pass runs after both panel fills and before the right-panel text, so the
        // fills lie beneath what it draws.
        super.method_25394(ctx, mouseX, mouseY, delta);

        // ── Right panel content ───────────────────────────────────────────
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            ImageEntry e = entries.get(selectedIndex);

            // Header: file name
            String fullName = e.fileName;
            // 100 px are held back for the preview, which starts 95 px from the right edge.
            int maxW = this.field_22789 - PANEL_X - 100; // leave room for preview
            if (field_22793.method_1727(fullName) > maxW)
                fullName = field_22793.method_27523(fullName, maxW - field_22793.method_1727("...")) + "...";
            ctx.method_25303(field_22793, fullName, PANEL_X, 10, 0xFFFFAA00);

            // Layer info + pos
            int layerNum = entries.size() - 1 - selectedIndex;
            // Position is cast to int, which truncates toward zero.
            ctx.method_25303(field_22793, "Layer: " + layerNum + "  |  X: " + (int)e.x + "  Y: " + (int)e.y,
                    PANEL_X, 25, 0xFFAAAAAA);

            // Section labels
            ctx.method_25303(field_22793, "Scale:", PANEL_X, 55, 0xFFCCCCCC);
            ctx.method_25303(field_22793, "Alpha:", PANEL_X, 85, 0xFFCCCCCC);

            // Large preview (top-right)
            if (tm.isLoaded(e.fileName)) {
                class_2960 tex = tm.getTexture(e.fileName);
                if (tex != null) {
                    int[] dim = tm.getDimensions(e.fileName);
                    int previewMax = 80;
                    // Same fit as the thumbnail but to 80 px, anchored at the top-right rather
                    // than centred.
                    float previewScale = Math.min((float)previewMax / dim[0], (float)previewMax / dim[1]);
                    int pw = Math.max(1, (int)(dim[0] * previewScale));
                    int ph = Math.max(1, (int)(dim[1] * previewScale));
                    ctx.method_25290(class_1921::method_62277, tex,
                            this.field_22789 - 95, 10, 0f, 0f, pw, ph, pw, ph);
                }
            }

            // Drag hint
            ctx.method_25303(field_22793, "Use 'O' to drag overlays", PANEL_X, this.field_22790 - 55, 0xFF888888);
        } else {
            ctx.method_25303(field_22793, "Select an image from the list", PANEL_X, 20, 0xFF888888);
        }
    }

    // ── Input ──────────────────────────────────────────────────────────────

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Capture only applies with a valid selection; otherwise keys go to the superclass.
        if (waitingForKey && selectedIndex >= 0 && selectedIndex < cfg.entries.size()) {
            // Escape cancels capture and is consumed, so it does not reach the superclass
            // handling.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                waitingForKey = false;
                if (bindButton != null)
                    bindButton.method_25355(class_2561.method_43470(bindLabel(cfg.entries.get(selectedIndex))));
                return true;
            }
            // Any other key becomes the binding as its raw GLFW code; modifiers are ignored.
            cfg.entries.get(selectedIndex).boundKey = keyCode;
            waitingForKey = false;
            if (bindButton != null)
                bindButton.method_25355(class_2561.method_43470(bindLabel(cfg.entries.get(selectedIndex))));
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any click first cancels a pending capture and restores the bind label before being
        // handled.
        if (waitingForKey) {
            waitingForKey = false;
            if (selectedIndex >= 0 && bindButton != null)
                bindButton.method_25355(class_2561.method_43470(bindLabel(cfg.entries.get(selectedIndex))));
        }
        // Click on a list entry
        int visibleStart = 25;
        if (mouseX >= LIST_X + 3 && mouseX <= 189
                && mouseY >= visibleStart && mouseY < this.field_22790 - 40) {
            // With scrollOffset 0, y=60 gives (60-25)/26 = 1, the second entry.
            int i = (int)((mouseY - visibleStart) / ROW_H) + scrollOffset;
            if (i >= 0 && i < cfg.entries.size()) {
                selectedIndex = i;
                // Rebuilds so the editor shows the newly selected entry.
                rebuildWidgets();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX >= LIST_X && mouseX <= LIST_RIGHT) {
            // A positive amount lowers the offset, and fractions below 1 truncate to no movement;
            // clamping to 0..size-1 lets the last entry reach the top row.
            scrollOffset = Math.max(0,
                    Math.min(scrollOffset - (int)verticalAmount, Math.max(0, cfg.entries.size() - 1)));
            // Move the per-row buttons along with the rows
            rebuildWidgets();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Intentionally empty — the background is filled in render directly.
    }

    // ── Scale slider: 0.1x .. 5.0x display as x0.10 .. x5.00 ─────────────

    static class ScaleSlider extends class_357 {
        /**
         * The slider writes this entry directly and uses screen to push values into the text
         * field.
         */
        private final ImageEntry entry;
        private final OverlayScreen screen;

        /**
         * Label and starting position both come from entry.scale.
         */
        ScaleSlider(int x, int y, int w, int h, ImageEntry entry, OverlayScreen screen) {
            // stored value 0..1 maps to scale range [SLIDER_SCALE_MIN .. SLIDER_SCALE_MAX]
            super(x, y, w, h, class_2561.method_43470("x" + String.format("%.2f", entry.scale)),
                    sliderPos(entry.scale));
            this.entry = entry;
            this.screen = screen;
        }

        /** Convert scale → slider position (0..1). Clamped to valid range. */
        private static double sliderPos(float scale) {
            // Scale 1.0 gives 0.9/4.9 ≈ 0.184, while 0.05 or 7.5 pin to 0 or 1.
            return Math.max(0.0f, Math.min(1.0f,
                    (scale - SLIDER_SCALE_MIN) / (SLIDER_SCALE_MAX - SLIDER_SCALE_MIN)));
        }

        /** Called after the text field modifies entry.scale to keep the slider in sync. */
        void syncFromEntry() {
            // Sets the position and relabels only, so entry.scale keeps the exact typed value
            // rather than one recomputed from the position.
            this.field_22753 = sliderPos(entry.scale);
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Two decimals, so 2.55 shows as x2.55, while the text field shows three.
            method_25355(class_2561.method_43470("x" + String.format("%.2f", entry.scale)));
        }

        @Override
        protected void method_25344() {
            // Inverse of sliderPos: position 0.5 yields 0.1 + 0.5*4.9 = 2.55.
            entry.scale = SLIDER_SCALE_MIN + (float) this.field_22753 * (SLIDER_SCALE_MAX - SLIDER_SCALE_MIN);
            // Push the new scale into the text field in real time
            screen.syncScaleFieldFromSlider(entry.scale);
        }
    }

    // ── Alpha slider widget ────────────────────────────────────────────────

    private static class AlphaSlider extends class_357 {
        private final ImageEntry entry;

        AlphaSlider(int x, int y, int w, int h, ImageEntry entry) {
            // Alpha is used directly as the position, so both share the 0..1 scale.
            super(x, y, w, h, class_2561.method_43470("Alpha: " + String.format("%.2f", entry.alpha)), entry.alpha);
            this.entry = entry;
        }

        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43470("Alpha: " + String.format("%.2f", entry.alpha)));
        }

        @Override
        protected void method_25344() {
            // Stored unchanged as alpha; it is written to disk only when the screen saves.
            entry.alpha = (float) this.field_22753;
        }
    }
}
