/*
 * Tests how Entity draws sprite frames through BaseEntity and Animation, by reading back colours
 * that name the palette and frame of DeviceTest's sheets. A blank image is white, so WHITE marks a
 * pixel that nothing drew on. The cases cover plain frames, hiding by flag 64, clipping at an
 * offset, palettes, rows of digit glyphs, bounds, and when a playing animation counts as finished.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Sprite frames: Entity drawing through BaseEntity and Animation. */
public class SpriteTest extends DeviceTest {
    private static final int WHITE = 0xFFFFFF;

    @Test
    public void spriteEntityDrawsItsFrameAtItsPositionAndNothingWhenHidden() {
        Screen.animations[2] = sheet(4, 1, 1);
        Image image = blank();
        new Entity(new short[] { 8, 30, 40, 2 }).paint(image.getGraphics(), 0, 0);
        // Frame 2 of palette 0 has colour 1002 and covers 30..39 by 40..49. 40,40 lies just
        // outside it.
        assertEquals(1002, pixel(image, 30, 40));
        assertEquals(1002, pixel(image, 39, 49));
        assertEquals(WHITE, pixel(image, 40, 40));

        Entity hidden = new Entity(new short[] { 8, 30, 40, 2 });
        hidden.addFlags(64);
        image = blank();
        hidden.paint(image.getGraphics(), 0, 0);
        assertEquals(WHITE, pixel(image, 30, 40));
    }

    @Test
    public void typeTwoDrawsFrameAnimStartClippedToTheShiftedClip() {
        Screen.animations[3] = sheet(8, 1, 1);
        Screen.clipBounds = new int[] { 0, 0, 15, 800 };
        Screen.offsetX = 10;
        Screen.offsetY = 20;
        Image image = blank();
        new Entity(new short[] { 2, 0, 0, 3 }).paint(image.getGraphics(), 10, 20);
        // The frame starts at the paint offset 10,20, so 12,25 shows frame 3. 16,25 is still
        // inside the frame but past the clip's right edge at 15, so it stays white.
        assertEquals(1003, pixel(image, 12, 25));
        assertEquals(WHITE, pixel(image, 16, 25));
    }

    @Test
    public void typeHundredFourMadeAloneDrawsItsFrame() {
        Image image = blank();
        new Entity(new short[] { 104, 0, 0, 2 }).paint(image.getGraphics(), 0, 0);
        // No sheet is placed in Screen.animations, yet the frame still appears in its colour.
        assertEquals(0xC0C040, pixel(image, 0, 0));
    }

    @Test
    public void colorIndexPicksThePalette() {
        Screen.animations[2] = sheet(4, 1, 2);
        Entity entity = new Entity(new short[] { 8, 0, 0, 1 });
        entity.colorIndex = 1;
        Image image = blank();
        entity.paint(image.getGraphics(), 0, 0);
        // Palette 1, frame 1 has colour 2001.
        assertEquals(2001, pixel(image, 5, 5));
    }

    @Test
    public void digitRowDrawsDigitFramesOnePixelApartShiftedByItsAlignment() {
        Screen.animations[6] = sheet(10, 5, 1);
        // Right and bottom: three glyphs 11 wide lift the row by 10 and move it left by 33.
        Entity row = new Entity(new short[] { 13, 100, 100, 8 | 32 });
        row.setText("3a05");
        Image image = blank();
        row.paint(image.getGraphics(), 0, 0);
        // A glyph spans 67..76, 77 is the one-pixel gap, and the next glyph starts at 78.
        assertEquals(1034, pixel(image, 67, 90));
        assertEquals(WHITE, pixel(image, 77, 90));
        assertEquals(1031, pixel(image, 78, 90));
        assertEquals(1036, pixel(image, 89, 99));
        assertEquals(WHITE, pixel(image, 99, 90));

        // Centred both ways: half of that.
        Entity centred = new Entity(new short[] { 13, 100, 100, 1 | 2 });
        centred.setText("305");
        image = blank();
        centred.paint(image.getGraphics(), 0, 0);
        // Half of 33 and 10 is 16 and 5, so the row starts at 84,95. 83 and 94 stay white.
        assertEquals(1034, pixel(image, 84, 95));
        assertEquals(WHITE, pixel(image, 83, 95));
        assertEquals(WHITE, pixel(image, 84, 94));
    }

    @Test
    public void boundsCoverTheFrameAtTheRestingSpotAndTypeTwoFinishesSixStepsOn() {
        Screen.animations[2] = sheet(4, 1, 1);
        Screen.animations[5] = sheet(1, 1, 1);
        // Bounds cover the 10x10 frame at the record's spot. Type 7 reports all zeros.
        assertArrayEquals(new int[] { 30, 40, 40, 50 }, new Entity(new short[] { 8, 30, 40, 2 }).getBounds());
        assertArrayEquals(new int[] { 50, 60, 60, 70 }, new Entity(new short[] { 3, 50, 60 }).getBounds());
        Screen.animations[0] = sheet(1, 1, 1);
        assertArrayEquals(new int[4], new Entity(new short[] { 7, 50, 60 }).getBounds());

        Screen.animations[3] = sheet(8, 1, 1);
        Entity entity = new Entity(new short[] { 2, 0, 0, 1 });
        entity.setAnimFrame(0, 0);
        // With frame 0, type 2 is not finished at step 6 and is finished at step 7.
        entity.stepCounter = 6;
        assertFalse(entity.isFinished());
        entity.stepCounter = 7;
        assertTrue(entity.isFinished());
    }

    @Test
    public void aPlayingFrameIsDrawnIntoTheScreenUntilItLiesPastTheSheet() {
        Screen.animations[5] = sheet(1, 1, 1);
        Entity entity = new Entity(new short[] { 3, 50, 60 });
        entity.setAnimFrame(0, 0);
        assertFalse(entity.isFinished());
        // Painting into a throwaway image still shows up in Screen.buffer, because sprite frames
        // are drawn into Screen's shared Graphics.
        entity.paint(blank().getGraphics(), 0, 0);
        assertEquals(1000, pixel(Screen.buffer, 50, 60));

        // Frame 1 lies past this sheet's single frame, so nothing is drawn at 150,60, and the
        // animation counts as finished.
        entity.setAnimFrame(1, 0);
        entity.addFlags(256);
        entity.paint(blank().getGraphics(), 100, 0);
        assertEquals(WHITE, pixel(Screen.buffer, 150, 60));
        assertTrue(entity.isFinished());
    }
}
