/*
 * Tests Entity's text, image and box types by whole-image comparison. Each expected picture is
 * drawn directly on black in the same font and must match the entity's painting pixel for pixel.
 * Single pixels check image colours, image sharing and the box's fill and frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Entity's text, image and box types through TextRenderer. */
public class TextTest extends DeviceTest {
    private static final int WHITE = 0xFFFFFF;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /** A black 480x800 image, so that white text shows. */
    private static Image dark() {
        Image image = blank();
        // A new Graphics draws in black, so this fill blackens the image.
        image.getGraphics().fillRect(0, 0, 480, 800);
        return image;
    }

    /** A black image with each line drawn in white at x, y + line * its height in that font. */
    private static Image expected(Font font, int x, int y, String[] lines) {
        Image image = dark();
        Graphics g = image.getGraphics();
        g.setColor(WHITE);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * font.getHeight(), TOP_LEFT);
        }
        return image;
    }

    private static Image painted(Entity entity) {
        Image image = dark();
        entity.paint(image.getGraphics(), 0, 0);
        return image;
    }

    @Test
    public void typeNineDrawsItsStringBrokenAtItsWidthOrTheTextItWasGiven() {
        Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // One pixel narrower than "Game over" forces a break at its space.
        int width = plain.stringWidth("Game over") - 1;
        Entity keyed = new Entity(new short[] { 9, 20, 30, 0, (short) width, 3 });
        assertArrayEquals(pixels(expected(plain, 20, 30, new String[] { "Game", "over" })), pixels(painted(keyed)));

        // Key -1, and the text comes from setText instead.
        Entity given = new Entity(new short[] { 9, 20, 30, 0, 480, -1 });
        given.setText("Paused now");
        assertArrayEquals(pixels(expected(plain, 20, 30, new String[] { "Paused now" })), pixels(painted(given)));
    }

    @Test
    public void typeTwelvePlacesItsTextInItsBoxByItsAlignment() {
        Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int width = bold.stringWidth("Score");
        Entity centred = new Entity(new short[] { 12, 0, 100, Graphics.HCENTER, Font.STYLE_BOLD, 0 });
        // The box spans the full 480 pixels, so the centred text starts at (480 - width) / 2.
        assertArrayEquals(pixels(expected(bold, (480 - width) / 2, 100, new String[] { "Score" })),
                          pixels(painted(centred)));

        Entity rightBottom = new Entity(new short[] { 12, 0, 100, Graphics.RIGHT | Graphics.BOTTOM, Font.STYLE_BOLD, 0 });
        // Right and bottom alignment puts the text at 480 - width and lifts it one line height
        // above y = 100.
        assertArrayEquals(pixels(expected(bold, 480 - width, 100 - bold.getHeight(), new String[] { "Score" })),
                          pixels(painted(rightBottom)));
    }

    @Test
    public void imagesDrawAtTheirPositionAndTypeTenSharesTheFirstOnesImage() {
        Entity first = new Entity(new short[] { 10, 5, 6, 0 });
        Entity second = new Entity(new short[] { 10, 200, 300, 1 });
        // Both entities must hold the very same Image object.
        assertSame(first.image, second.image);
        Image image = painted(first);
        assertEquals(0x30A0A0, pixel(image, 5, 6));
        // Nothing is drawn 100 pixels to the right of the image.
        assertEquals(0, pixel(image, 105, 6));

        assertEquals(0xA03060, pixel(painted(new Entity(new short[] { 105, 50, 60, 1 })), 50, 60));
        // Index 7 draws nothing, so the painting equals a plain black image.
        assertArrayEquals(pixels(dark()), pixels(painted(new Entity(new short[] { 105, 0, 0, 7 }))));
    }

    @Test
    public void typeHundredDrawsItsFrameAndFillsTheBoxInItsColour() {
        Entity box = new Entity(new short[] { 100, 50, 60, 20, 10 });
        box.setRectColor(0x123456);
        Image image = painted(box);
        // The fill covers 50..69 by 60..69, the light frame lies one pixel outside, and beyond the
        // frame stays black.
        assertEquals(0x123456, pixel(image, 50, 60));
        assertEquals(0x123456, pixel(image, 69, 69));
        assertEquals(0xE0E0E0, pixel(image, 49, 59));
        assertEquals(0xE0E0E0, pixel(image, 70, 70));
        assertEquals(0, pixel(image, 48, 58));
        assertEquals(0, pixel(image, 71, 65));
    }
}
