/*
 * Runs the game's frame loop on its own thread and keeps the off-screen picture that the canvas
 * shows. The constructor makes the buffer, marks the whole screen dirty and builds one Entity per
 * non-blank line of /scene.txt. Each frame first updates every entity, which reports areas through
 * addDirtyRect. Any dirty area is then filled with the background, and all entities are flagged
 * 256 and painted. The statics are shared with BaseEntity, Entity and the tests, and a new Screen
 * replaces the buffer and Graphics that earlier ones drew into.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas, full screen at 480x800. The loop updates the scene's entities, restores the
 * background under the dirty area and paints the entities into an off-screen image, which the
 * canvas shows.
 */
public class Screen extends Canvas implements Runnable {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;
    private static final int BACKGROUND = 0x102040;

    // Sheet n is /anim<n>.png: its frame width and height and how many palettes it stacks.
    private static final int[] FRAME_WIDTHS = { 62, 62, 62, 62, 62, 62, 20, 62, 62 };
    private static final int[] FRAME_HEIGHTS = { 62, 62, 62, 62, 62, 62, 28, 62, 62 };
    private static final int[] PALETTES = { 1, 1, 2, 1, 1, 1, 1, 1, 1 };

    /**
     * Indexed by sheet number and filled lazily by loadAnimation. The tests put their own sheets
     * here first.
     */
    public static Animation[] animations = new Animation[9];
    /** The clip as corner pairs. */
    public static int[] clipBounds = { 0, 0, WIDTH, HEIGHT };
    /**
     * Passed to every Entity.paint call in frame.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /** The area to redraw in the next frame, as corner pairs; empty while right <= left. */
    static int[] dirty = new int[4];
    /** The off-screen image that the entities paint into, and its Graphics. */
    static Image buffer;
    static Graphics graphics;

    Vector entities = new Vector();
    private volatile boolean running;

    public Screen() {
        setFullScreenMode(true);
        buffer = Image.createImage(WIDTH, HEIGHT);
        graphics = buffer.getGraphics();
        // The whole screen starts dirty, so the first frame fills every pixel with the background.
        addDirtyRect(0, 0, WIDTH, HEIGHT);
        String[] records = TextRenderer.readLines("/scene.txt");
        for (int i = 0; i < records.length; i++) {
            // Blank or all-space lines are skipped and make no entity.
            if (records[i].trim().length() > 0) {
                entities.addElement(new Entity(parseRecord(records[i])));
            }
        }
    }

    /** The numbers of one scene record, separated by spaces. */
    private static short[] parseRecord(String record) {
        Vector numbers = new Vector();
        int start = -1;
        // The loop runs one past the end, so a number that ends the line is still closed. For
        // example, "5 100 100" gives 5, 100, 100. Any character up to ' ', such as a tab,
        // separates numbers.
        for (int i = 0; i <= record.length(); i++) {
            boolean space = i == record.length() || record.charAt(i) <= ' ';
            if (space && start >= 0) {
                numbers.addElement(record.substring(start, i));
                start = -1;
            } else if (!space && start < 0) {
                start = i;
            }
        }
        short[] data = new short[numbers.size()];
        for (int i = 0; i < data.length; i++) {
            // Throws NumberFormatException on text that is not a number or lies outside
            // -32768..32767.
            data[i] = Short.parseShort((String) numbers.elementAt(i));
        }
        return data;
    }

    /** Loads animation n from its sheet unless it is there already. */
    public static void loadAnimation(int n) {
        if (animations[n] != null) {
            return;
        }
        try {
            animations[n] = new Animation(Image.createImage("/anim" + n + ".png"), FRAME_WIDTHS[n],
                                          FRAME_HEIGHTS[n], PALETTES[n]);
        } catch (IOException e) {
            // A missing sheet becomes an unchecked exception that carries the sheet number.
            throw new RuntimeException("animation " + n + ": " + e.getMessage());
        }
    }

    /** Grows the dirty area by the rectangle; an empty one adds nothing. */
    public static void addDirtyRect(int left, int top, int right, int bottom) {
        // All-zero bounds, such as those resetBounds leaves, add nothing here.
        if (right <= left || bottom <= top) {
            return;
        }
        // Copies rather than merging when empty. Otherwise the zero corners of an empty area would
        // stretch the union out to 0,0.
        if (dirtyIsEmpty()) {
            dirty[0] = left;
            dirty[1] = top;
            dirty[2] = right;
            dirty[3] = bottom;
        } else {
            // The union is the bounding box. For example, 50,60,60,70 and 150,60,160,70 give
            // 50,60,160,70.
            dirty[0] = Math.min(dirty[0], left);
            dirty[1] = Math.min(dirty[1], top);
            dirty[2] = Math.max(dirty[2], right);
            dirty[3] = Math.max(dirty[3], bottom);
        }
    }

    private static boolean dirtyIsEmpty() {
        return dirty[2] <= dirty[0] || dirty[3] <= dirty[1];
    }

    public static void flushBounds(int[] bounds) {
        addDirtyRect(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public void start() {
        // running is volatile, so a stop call on another thread is seen by the loop.
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        // The loop ends after its current frame and sleep. Nothing waits for the thread.
        running = false;
    }

    public void run() {
        while (running) {
            frame();
            repaint();
            try {
                // About 50 ms between frames, plus the time the frame takes.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame of the loop. */
    void frame() {
        // Updating comes first, so areas vacated or entered in this step are cleared in the same
        // frame.
        for (int i = 0; i < entities.size(); i++) {
            ((Entity) entities.elementAt(i)).update();
        }
        if (!dirtyIsEmpty()) {
            // Resets the clip to the full buffer, so whatever clip the Graphics last had cannot
            // limit the fill.
            graphics.setClip(0, 0, WIDTH, HEIGHT);
            graphics.setColor(BACKGROUND);
            graphics.fillRect(dirty[0], dirty[1], dirty[2] - dirty[0], dirty[3] - dirty[1]);
            for (int i = 0; i < entities.size(); i++) {
                ((Entity) entities.elementAt(i)).addFlags(256);
            }
            // Empties the area. Updates in the next frame grow it again from nothing.
            dirty[0] = dirty[1] = dirty[2] = dirty[3] = 0;
        }
        for (int i = 0; i < entities.size(); i++) {
            ((Entity) entities.elementAt(i)).paint(graphics, offsetX, offsetY);
        }
    }

    protected void paint(Graphics g) {
        // Only copies the buffer. All drawing happens on the loop thread in frame.
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
