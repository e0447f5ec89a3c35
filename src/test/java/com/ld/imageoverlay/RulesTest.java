/*
 * Tests the rules the overlay's jobs rest on, with one nested class per component. It covers GIF
 * delays and frame disposal, OverlayConfig's sync with the images folder, flipped textures and GIF
 * frame timing, Shift snapping in the drag editor, and the settings screen's scale field and key
 * binding. The checks compare exact pixels, coordinates and the lines a render records.
 */
package com.ld.imageoverlay;

import static com.ld.imageoverlay.TestGame.click;
import static com.ld.imageoverlay.TestGame.png;
import static com.ld.imageoverlay.TestGame.press;
import static com.ld.imageoverlay.TestGame.write;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;

import com.ld.imageoverlay.TestGame.Frame;
import com.ld.imageoverlay.client.OverlayTextureManager;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1011;
import net.minecraft.class_310;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/** The rules that the jobs rest on, by part. */
class RulesTest {
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;

    @Nested
    class GifDecoderRules {
        @Test
        void framesArePlacedAtTheirOffsetsAndDisposed() throws Exception {
            List<GifDecoder.GifFrame> frames = GifDecoder.decode(new ByteArrayInputStream(TestGame.gif(
                    new Frame(RED, 0, 0, 4, 4, 5, "none"),
                    new Frame(BLUE, 2, 2, 2, 2, 1, "restoreToBackgroundColor"),
                    new Frame(GREEN, 0, 0, 1, 1, 10, "restoreToPrevious"),
                    new Frame(YELLOW, 3, 0, 1, 1, 0, "none"))));

            // Delays of 5, 1, 10 and 0 hundredths of a second become 50, 20, 100 and 20 ms: ten
            // times the value, with both 1 and 0 raised to 20.
            assertEquals(List.of(50, 20, 100, 20), frames.stream().map(GifDecoder.GifFrame::delayMs).toList());
            // The blue 2 by 2 frame at (2, 2) is drawn over the red 4 by 4 frame, which still
            // shows at (1, 1).
            assertEquals(List.of(RED, BLUE), List.of(frames.get(1).image().getRGB(1, 1), frames.get(1).image().getRGB(2, 2)));
            // the blue square was cleared to transparent, then green was drawn
            assertEquals(List.of(0, GREEN), List.of(frames.get(2).image().getRGB(2, 2), frames.get(2).image().getRGB(0, 0)));
            // the green pixel was undone, the cleared square stays
            assertEquals(List.of(RED, 0, YELLOW), List.of(frames.get(3).image().getRGB(0, 0),
                    frames.get(3).image().getRGB(2, 2), frames.get(3).image().getRGB(3, 0)));
        }
    }

    @Nested
    class OverlayConfigRules {
        @Test
        void syncTakesImageFilesOnlyAndDropsEntriesWhoseFileIsGone() throws Exception {
            TestGame.reset();
            OverlayConfig cfg = OverlayConfig.getInstance();
            ImageEntry kept = new ImageEntry("a.png");
            kept.scale = 3;
            cfg.entries.add(kept);
            cfg.entries.add(new ImageEntry("gone.png"));
            write("a.png", png(1, 1));
            write("C.JPG", png(1, 1));
            write("notes.txt", new byte[1]);

            // Before the sync the list holds a.png and gone.png, whose file was never written.
            // After it, gone.png is dropped, and C.JPG joins despite its upper-case extension.
            // notes.txt is left out, and a.png keeps its own entry object with scale 3 rather than
            // gaining a second copy.
            cfg.syncWithDisk();

            assertEquals(Set.of("a.png", "C.JPG"), cfg.entries.stream().map(e -> e.fileName).collect(Collectors.toSet()));
            assertEquals(2, cfg.entries.size());
            assertSame(kept, cfg.getEntry("a.png"));
        }
    }

    @Nested
    class TextureManagerRules {
        /**
         * Reads the four pixels of a 2 by 2 texture in row order: (0, 0), (1, 0), (0, 1), (1, 1).
         */
        private int[] pixels(net.minecraft.class_2960 id) {
            class_1011 image = TestGame.texture(id);
            return new int[]{image.method_61940(0, 0), image.method_61940(1, 0), image.method_61940(0, 1), image.method_61940(1, 1)};
        }

        @Test
        void flippedCopiesMirrorThePixels() throws Exception {
            TestGame.start(Map.of("f.png", png(2, 2, RED, GREEN, BLUE, YELLOW)));
            OverlayTextureManager tm = OverlayTextureManager.getInstance();

            // f.png is RED GREEN over BLUE YELLOW. Flipping on x turns each row into GREEN RED and
            // YELLOW BLUE, and flipping on y swaps the rows to BLUE YELLOW over RED GREEN.
            assertArrayEquals(new int[]{GREEN, RED, YELLOW, BLUE}, pixels(tm.getTexture("f.png", true, false)));
            assertArrayEquals(new int[]{BLUE, YELLOW, RED, GREEN}, pixels(tm.getTexture("f.png", false, true)));
        }

        @Test
        void gifFramesAdvanceWithTheirDelaysAndWrap() throws Exception {
            TestGame.start(Map.of("g.gif", TestGame.gif(new Frame(RED, 0, 0, 2, 2, 5, "none"),
                    new Frame(BLUE, 0, 0, 2, 2, 2, "none"))));
            OverlayTextureManager tm = OverlayTextureManager.getInstance();

            // Frame 0 lasts 50 ms and frame 1 lasts 20 ms. After 49 ms the texture is still f0,
            // the 50th ms moves it to f1, and 20 more ms end f1 and wrap it to f0.
            tm.tickGifs(49);
            assertEquals("overlay/g.gif_f0", tm.getTexture("g.gif").path());
            tm.tickGifs(1);
            assertEquals("overlay/g.gif_f1", tm.getTexture("g.gif").path());
            tm.tickGifs(20);
            assertEquals("overlay/g.gif_f0", tm.getTexture("g.gif").path());
        }
    }

    @Nested
    class DragEditorRules {
        @Test
        void shiftSnapsToGridEdgesAndCentre() throws Exception {
            class_310 client = TestGame.start(Map.of("a.png", png(16, 16)));
            TestGame.open(GLFW.GLFW_KEY_O);
            ImageEntry a = OverlayConfig.getInstance().getEntry("a.png");
            try (MockedStatic<GLFW> glfw = Mockito.mockStatic(GLFW.class)) {
                // Reporting every key as held includes Shift, so each move below snaps.
                glfw.when(() -> GLFW.glfwGetKey(anyLong(), anyInt())).thenReturn(GLFW.GLFW_PRESS);
                client.mouseMoved(12, 12);
                client.mouseButton(0, true);

                client.mouseMoved(103, 101);
                // The cursor at (103, 101) lands the image at (104, 96), and both values are
                // multiples of 8.
                assertEquals(List.of(104f, 96f), List.of(a.x, a.y));
                client.mouseMoved(417, 7);
                // x 419 puts the centre of the 16-pixel image at 427, half of the 854-pixel width,
                // and y 0 is the top edge. The render then shows a vertical guide over x 426 to
                // 428 and a horizontal one over y -1 to 1.
                assertEquals(List.of(419f, 0f), List.of(a.x, a.y));
                List<String> lines = client.render().lines;
                assertTrue(lines.contains("fill 426 0 428 480 #AA00FFFF") && lines.contains("fill 0 -1 854 1 #AA00FFFF"));
                client.mouseMoved(833, 462);
                // 838 and 464 are 854 and 480 less the image's 16 pixels, so the image sits
                // against the right and bottom edges.
                assertEquals(List.of(838f, 464f), List.of(a.x, a.y));
            }
        }
    }

    @Nested
    class SettingsScreenRules {
        /**
         * Sends each character to the open screen as typed input, with modifiers 0.
         */
        private void type(class_310 client, String text) {
            for (char c : text.toCharArray()) client.field_1755.method_25400(c, 0);
        }

        @Test
        void scaleFieldAndSliderStayInStep() throws Exception {
            class_310 client = TestGame.start(Map.of("a.png", png(2, 2)));
            ImageEntry a = OverlayConfig.getInstance().getEntry("a.png");
            TestGame.open(GLFW.GLFW_KEY_I);
            click(100, 30);
            click(380, 70); // the scale field
            for (int i = 0; i < 5; i++) press(GLFW.GLFW_KEY_BACKSPACE);

            type(client, "0"); // not a positive number
            assertEquals(1f, a.scale);
            press(GLFW.GLFW_KEY_BACKSPACE);
            type(client, "2.5x"); // the scale follows "2.5" and stays when "x" makes it no number
            assertEquals(2.5f, a.scale);
            // The label shows the scale with two decimals, as x2.50, while the field at x 369
            // shows three, as 2.550 below.
            assertTrue(client.render().lines.contains("text \"x2.50\" 235 65 #FFFFFFFF"));

            click(300, 70); // the slider's middle: 0.1 + 0.5 * 4.9
            // The slider spans 0.1 to 5.0, and the field's text follows the value the slider sets.
            assertEquals(2.55f, a.scale, 1e-6);
            assertTrue(client.render().lines.contains("text \"2.550\" 369 65 #FFFFFFFF"));
        }

        @Test
        void escapeCancelsBindKeyAndKeepsTheScreenOpen() throws Exception {
            class_310 client = TestGame.start(Map.of("a.png", png(2, 2)));
            TestGame.open(GLFW.GLFW_KEY_I);
            click(100, 30);
            click(240, 160); // Bind Key

            press(GLFW.GLFW_KEY_ESCAPE);
            // Escape during binding ends the wait without closing the screen. boundKey stays -1,
            // shown as [none], and the later J press binds nothing.
            assertNotNull(client.field_1755);
            assertEquals(-1, OverlayConfig.getInstance().getEntry("a.png").boundKey);
            assertTrue(client.render().lines.contains("text \"Bind Key: [none]\" 235 155 #FFFFFFFF"));
            press(GLFW.GLFW_KEY_J);
            assertEquals(-1, OverlayConfig.getInstance().getEntry("a.png").boundKey);
        }
    }
}
