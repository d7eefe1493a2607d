/*
 * Tests the frame loop and how entities move through update calls, checked against Screen's static
 * dirty area and buffer. Entities are built from short arrays shaped like scene records, after
 * sheets from DeviceTest are placed in Screen.animations. The last test starts the MIDlet for
 * real, waits for the loop to have painted, and then stops it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Screen, its loop and the start; Entity moving and reporting dirty areas. */
public class ScreenTest extends DeviceTest {
    /**
     * Must match Screen's background colour.
     */
    private static final int BACKGROUND = 0x102040;

    @Test
    public void updateStepsTheDrawnSpotTowardTheRestingSpotAndStopsOnIt() {
        Screen.animations[6] = sheet(10, 5, 1);
        Entity entity = new Entity(new short[] { 5, 100, 100 });
        entity.posY = 80;
        entity.setTarget(100, 80);
        entity.update();
        // One update takes drawY from the record's 100 to 94. Four more must land exactly on 80,
        // not past it.
        assertEquals(94, entity.drawY);
        for (int i = 0; i < 4; i++) {
            entity.update();
        }
        assertEquals(80, entity.drawY);
        assertTrue(entity.isAtTarget());
    }

    @Test
    public void typeTwoLeavesItsDirtyRectangleAndTypeThreeJumpsToItsRestingSpot() {
        Screen.animations[3] = sheet(8, 1, 1);
        Entity slider = new Entity(new short[] { 2, 100, 100, 0 });
        slider.posX = 150;
        slider.setTarget(150, 100);
        slider.update();
        assertEquals(120, slider.drawX);
        assertArrayEquals(new int[] { 69, 100, 162, 162 }, Screen.dirty);

        // Clears the slider's area, so only the jumper's dirty area is checked.
        Screen.dirty = new int[4];
        Screen.animations[5] = sheet(1, 1, 1);
        Entity jumper = new Entity(new short[] { 3, 100, 100 });
        jumper.setPosition(100, 100);
        jumper.posX = 200;
        jumper.posY = 300;
        jumper.setTarget(200, 300);
        jumper.update();
        assertEquals(200, jumper.drawX);
        assertEquals(300, jumper.drawY);
        // Reaching the target clears targetX to -1.
        assertEquals(-1, jumper.targetX);
        assertEquals(69, Screen.dirty[0]);
        assertEquals(69, Screen.dirty[1]);
    }

    @Test
    public void typeSixteenSlidesUpAndTypeFifteenFallsAndStartsAgainAtTheTop() {
        Screen.animations[6] = sheet(10, 5, 1);
        Entity digits = new Entity(new short[] { 16, 240, 300, 1 });
        assertEquals(114, digits.posY);
        digits.update();
        assertEquals(280, digits.drawY);
        for (int i = 0; i < 10; i++) {
            digits.update();
        }
        assertEquals(114, digits.drawY);

        Entity pixel = new Entity(new short[] { 15, 5, 795, 0 });
        pixel.update();
        // Type 15 falls from 795 to 798, and the next step wraps it to 0.
        assertEquals(798, pixel.posY);
        pixel.update();
        assertEquals(0, pixel.posY);
    }

    @Test
    public void updateFlushesTheOldAndNewBoundsUnlessFlagSixteen() {
        Screen.animations[5] = sheet(1, 1, 1);
        Entity entity = new Entity(new short[] { 3, 50, 60 });
        // Painting at offset 100 leaves the old bounds at 150..160. Update flushes them together
        // with the new 50..60, which gives 50,60,160,70.
        entity.paint(Screen.graphics, 100, 0);
        entity.update();
        assertArrayEquals(new int[] { 50, 60, 160, 70 }, Screen.dirty);

        Screen.dirty = new int[4];
        // With flag 16, update reports no bounds, and the dirty area stays empty.
        entity.addFlags(16);
        entity.update();
        assertArrayEquals(new int[4], Screen.dirty);
    }

    @Test
    public void oneFrameClearsTheDirtyAreaAndDrawsTheEntitiesAgain() {
        Screen screen = new Screen();
        // /scene.txt gives 20 entities, and the last one is of type 15.
        assertEquals(20, screen.entities.size());
        assertEquals(15, ((Entity) screen.entities.lastElement()).type);
        screen.frame();
        // 470,790 holds the background because the constructor marked the whole screen dirty.
        assertEquals(BACKGROUND, pixel(Screen.buffer, 470, 790));
        assertEquals(0xE04040, pixel(Screen.buffer, 250, 90));
        assertArrayEquals(new int[4], Screen.dirty);

        // Blackens a square and marks it dirty. The next frame must restore the background there
        // and redraw the entity at 250,90.
        Screen.graphics.setColor(0);
        Screen.graphics.fillRect(240, 80, 80, 80);
        Screen.addDirtyRect(240, 80, 320, 160);
        screen.frame();
        assertEquals(0xE04040, pixel(Screen.buffer, 250, 90));
        assertEquals(BACKGROUND, pixel(Screen.buffer, 245, 85));
    }

    @Test
    public void theMidletShowsTheScreenAndRunsItsLoop() throws Exception {
        GameMIDlet midlet = new GameMIDlet();
        midlet.startApp();
        Display display = Display.getDisplay(midlet);
        // Polls for up to 40 x 50 ms = 2 s, until the Screen is current and its buffer shows the
        // background.
        for (int i = 0; i < 40 && !(display.getCurrent() instanceof Screen
                                    && pixel(Screen.buffer, 470, 790) == BACKGROUND); i++) {
            Thread.sleep(50);
        }
        midlet.destroyApp(true);
        // Gives the loop thread time to see the stop and leave.
        Thread.sleep(200);
        assertTrue(display.getCurrent() instanceof Screen);
        assertEquals(BACKGROUND, pixel(Screen.buffer, 470, 790));
    }
}
