/*
 * Checks each job of the overlay mod from the player's side. Every test calls TestGame.start with
 * a map of file names to image bytes. That call empties the images folder and the settings, writes
 * those files and fires the client-started event. The test then drives the shared client with
 * renders, ticks, clicks and key presses, and reads the results back from config.json,
 * OverlayConfig.load, the singleton's entries and the registered textures. The client and the
 * config singleton outlive each test, so every test must begin with start.
 */
package com.ld.imageoverlay;

import static com.ld.imageoverlay.TestGame.click;
import static com.ld.imageoverlay.TestGame.png;
import static com.ld.imageoverlay.TestGame.press;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;

import com.ld.imageoverlay.TestGame.Frame;
import com.ld.imageoverlay.client.OverlayDragScreen;
import com.ld.imageoverlay.client.OverlayScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/** One test for each job the mod does, run through the stand-in host. */
class JobsTest {
    private static final Path CONFIG_FILE = OverlayConfig.CONFIG_DIR.resolve("config.json");

    /**
     * Looks up a registered texture's pixels by a path in the imageoverlay namespace, such as
     * overlay/a.png.
     */
    private static class_1011 texture(String path) {
        return TestGame.texture(class_2960.method_60655("imageoverlay", path));
    }

    @Test
    void startLoadsEveryImageOfTheFolder() throws Exception {
        // Two 5 by 2 frames make b.gif, and each frame gets its own texture, so the second one is
        // found as overlay/b.gif_f1 with the same 5-pixel width.
        byte[] gif = TestGame.gif(new Frame(0xFF0000, 0, 0, 5, 2, 10, "none"), new Frame(0x0000FF, 0, 0, 5, 2, 10, "none"));
        TestGame.start(Map.of("a.png", png(4, 3), "b.gif", gif));

        String json = Files.readString(CONFIG_FILE);
        assertTrue(json.contains("\"a.png\"") && json.contains("\"b.gif\""), json);
        class_1011 a = texture("overlay/a.png");
        assertEquals(List.of(4, 3), List.of(a.method_4307(), a.method_4323()));
        assertEquals(5, texture("overlay/b.gif_f1").method_4307());
    }

    @Test
    void hudDrawsEnabledEntriesScaledWithAlphaAndFlips() throws Exception {
        class_310 client = TestGame.start(Map.of("a.png", png(4, 3), "b.png", png(2, 2)));
        ImageEntry a = OverlayConfig.getInstance().getEntry("a.png");
        a.x = 20;
        a.y = 30;
        a.scale = 2;
        a.alpha = 0.5f;
        a.flipX = true;
        OverlayConfig.getInstance().getEntry("b.png").enabled = false;

        // The 4 by 3 image at scale 2 is drawn 8 by 6 at (20, 30). Alpha 0.5 gives 0x7F, which is
        // 127, in the colour's top byte. flipX picks the _fx texture under overlay/flip, and the
        // disabled b.png draws nothing.
        assertEquals(List.of("texture imageoverlay:overlay/flip/a.png_fx 20 30 8 6 #7FFFFFFF"), client.render().lines);

        // every image made for a new flip is released, except the one its texture keeps
        try (MockedConstruction<class_1011> images = Mockito.mockConstruction(class_1011.class)) {
            a.flipY = true;
            client.render();
            // With a.png gone from disk, the render after flipX is turned off cannot read the file
            // again, so the close check covers that path too.
            Files.delete(OverlayConfig.IMAGES_DIR.resolve("a.png"));
            a.flipX = false;
            client.render();
            class_1011 kept = texture("overlay/flip/a.png_fx_fy");
            // Under mockConstruction each new class_1011 is a Mockito mock, so close only records
            // the call. The kept image is the one held by the _fx_fy texture from the first
            // render.
            images.constructed().stream().filter(i -> i != kept).forEach(i -> Mockito.verify(i).close());
        }
    }

    @Test
    void settingsScreenChangesTheSelectedEntry() throws Exception {
        class_310 client = TestGame.start(Map.of("a.png", png(4, 3), "b.png", png(2, 2)));
        TestGame.open(GLFW.GLFW_KEY_I);
        assertInstanceOf(OverlayScreen.class, client.field_1755);

        String first = OverlayConfig.getInstance().entries.get(0).fileName;
        click(100, 30);  // the first row
        click(210, 30);  // its ▼: it goes below the second
        click(240, 130); // Visible
        click(240, 190); // Flip H, saved at once
        assertTrue(Files.readString(CONFIG_FILE).contains("\"flipX\": true"));
        click(750, 455); // Save & Close

        assertNull(client.field_1755);
        OverlayConfig saved = OverlayConfig.load();
        // After the ▼ move, the first file's entry sits at index 1, and the Visible click turned
        // it off.
        assertEquals(first, saved.entries.get(1).fileName);
        assertFalse(saved.entries.get(1).enabled);
    }

    @Test
    void dragEditorMovesAndScalesAnImage() throws Exception {
        class_310 client = TestGame.start(Map.of("a.png", png(20, 20)));
        TestGame.open(GLFW.GLFW_KEY_O);
        assertInstanceOf(OverlayDragScreen.class, client.field_1755);

        client.mouseMoved(15, 15);
        client.mouseButton(0, true);
        client.mouseMoved(115, 65);
        client.mouseButton(0, false);
        client.mouseScrolled(0, 1);
        press(GLFW.GLFW_KEY_ESCAPE);

        assertNull(client.field_1755);
        ImageEntry saved = OverlayConfig.load().getEntry("a.png");
        // The press at (15, 15) lands on the 20 by 20 image, and moving by (100, 50) ends it at
        // (110, 60), so it started at (10, 10). One scroll notch takes the scale to 1.1, and
        // Escape saves before closing.
        assertEquals(List.of(110f, 60f, 1.1f), List.of(saved.x, saved.y, saved.scale));
    }

    @Test
    void boundKeyTogglesVisibilityOncePerPress() throws Exception {
        class_310 client = TestGame.start(Map.of("a.png", png(2, 2)));
        ImageEntry a = OverlayConfig.getInstance().getEntry("a.png");
        a.boundKey = GLFW.GLFW_KEY_K;
        // glfwGetKey is mocked to report every key as held, so the tick handler sees K as down.
        try (MockedStatic<GLFW> glfw = Mockito.mockStatic(GLFW.class)) {
            glfw.when(() -> GLFW.glfwGetKey(anyLong(), anyInt())).thenReturn(GLFW.GLFW_PRESS);
            // Two ticks with K held toggle visibility only once, from on to off. Only after a tick
            // that sees the key released does the next press turn it back on.
            for (int i = 0; i < 2; i++) client.tick();
            assertFalse(a.enabled);
            glfw.when(() -> GLFW.glfwGetKey(anyLong(), anyInt())).thenReturn(GLFW.GLFW_RELEASE);
            client.tick();
            glfw.when(() -> GLFW.glfwGetKey(anyLong(), anyInt())).thenReturn(GLFW.GLFW_PRESS);
            client.tick();
        }
        assertTrue(a.enabled);
    }

    @Test
    void savedSettingsAreReadBackAtTheNextStart() throws Exception {
        TestGame.start(Map.of("a.png", png(2, 2), "b.png", png(2, 2)));
        OverlayConfig cfg = OverlayConfig.getInstance();
        ImageEntry b = cfg.getEntry("b.png");
        cfg.entries.remove(b);
        cfg.entries.add(0, b);
        b.x = 12;
        b.y = 34;
        b.scale = 1.5f;
        b.alpha = 0.25f;
        b.enabled = false;
        b.boundKey = GLFW.GLFW_KEY_J;
        b.flipX = true;
        b.flipY = true;
        cfg.save();

        OverlayConfig read = OverlayConfig.load();
        assertEquals(List.of("b.png", "a.png"), read.entries.stream().map(e -> e.fileName).toList());
        ImageEntry r = read.entries.get(0);
        assertEquals(List.of(12f, 34f, 1.5f, 0.25f, false, GLFW.GLFW_KEY_J, true, true),
                List.of(r.x, r.y, r.scale, r.alpha, r.enabled, r.boundKey, r.flipX, r.flipY));

        // A config.json cut off mid-object makes load return an empty list instead of throwing.
        Files.writeString(CONFIG_FILE, "{ \"entries\": [ { \"fileName\": ");
        assertTrue(OverlayConfig.load().entries.isEmpty());
    }
}
