/*
 * Draws every enabled, loaded overlay on the HUD each frame and drives GIF animation. Each
 * callback measures wall-clock time since the previous one, passes it to
 * OverlayTextureManager.tickGifs, then draws each entry at its position and scaled size with its
 * alpha, choosing a flipped texture when needed. register hooks it into HudRenderCallback.
 */
package com.ld.imageoverlay.client;

import com.ld.imageoverlay.ImageEntry;
import com.ld.imageoverlay.OverlayConfig;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public class OverlayHudRenderer {

    // Track time between HUD frames to advance GIF animations correctly,
    // independent of how many game ticks fired in that interval.
    private long lastRenderMs = System.currentTimeMillis();

    public void register() {
        HudRenderCallback.EVENT.register(this::onHudRender);
    }

    private void onHudRender(class_332 context, class_9779 tickCounter) {
        long now     = System.currentTimeMillis();
        // The first delta counts from when this object was built, and a gap without HUD frames
        // shows up as one large delta.
        long delta   = now - lastRenderMs;
        lastRenderMs = now;

        OverlayTextureManager tm = OverlayTextureManager.getInstance();
        tm.tickGifs(delta);

        OverlayConfig cfg = OverlayConfig.getInstance();
        for (ImageEntry entry : cfg.entries) {
            // Entries are drawn in list order, so later entries cover earlier ones.
            if (!entry.enabled || !tm.isLoaded(entry.fileName)) continue;

            class_2960 tex = tm.getTexture(entry.fileName);
            if (tex == null) continue;

            int[] dim   = tm.getDimensions(entry.fileName);
            int   drawW = Math.max(1, (int)(dim[0] * entry.scale));
            int   drawH = Math.max(1, (int)(dim[1] * entry.scale));
            int   x     = (int) entry.x;
            int   y     = (int) entry.y;

            class_2960 drawTex = (!entry.flipX && !entry.flipY) ? tex
                    : tm.getTexture(entry.fileName, entry.flipX, entry.flipY);
            if (drawTex == null) drawTex = tex;

            // Example: alpha 0.5 gives 127 and 1.0 gives 255; 0 gives 1, so the value never
            // reaches zero.
            int alpha = Math.max(1, (int)(entry.alpha * 255)) & 0xFF;
            // Puts alpha in the top byte with white RGB: 127 gives 0x7FFFFFFF.
            int color = (alpha << 24) | 0x00FFFFFF;

            context.method_25291(class_1921::method_62277, drawTex,
                x, y, 0.0F, 0.0F, drawW, drawH, drawW, drawH, color);
        }
    }
}
