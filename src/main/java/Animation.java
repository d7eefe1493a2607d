/*
 * Cuts one image into equal frames and draws one of them by number, offset by a chosen first frame
 * and moved down into a chosen palette band. The constructor derives the column count, the band
 * height and the frames per band from the image size. setFrame and setPaletteIndex set state that
 * every later drawFrame reads. Sizes and bounds come only from the fixed frame size, whatever
 * frame is asked for.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet: one image cut into frames of one size, numbered left to right, top to bottom.
 * A sheet may hold several palettes, each a copy of its frames stacked below the last.
 */
public class Animation {
    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private final int paletteHeight;
    /** Frames in one palette. */
    final int frameCount;
    private int firstFrame = 0;
    private int paletteIndex = 0;

    public Animation(Image image, int frameWidth, int frameHeight, int palettes) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Integer division: a 45-pixel-wide image with 10-pixel frames gives 4 columns, and the
        // last 5 pixels are never drawn.
        columns = image.getWidth() / frameWidth;
        paletteHeight = image.getHeight() / palettes;
        // Example: a 40x20 image with 10x10 frames and 2 palettes gives 4 columns, a band 10 high
        // and 4 frames per band.
        frameCount = columns * (paletteHeight / frameHeight);
    }

    /** The frame that frame 0 stands for in later draws. */
    public void setFrame(int first) {
        firstFrame = first;
    }

    /** The palette of later draws. */
    public void setPaletteIndex(int index) {
        paletteIndex = index;
    }

    /** Draws the frame in the current palette with its top-left at x, y; the last four carry nothing here. */
    public void drawFrame(Graphics g, int frame, int x, int y, int flags, int unusedX, int unusedY, boolean unused) {
        int n = firstFrame + frame;
        // Example: 4 columns, firstFrame 0, frame 5, palette 1 with band height 20 gives n 5,
        // which is source x 10 and source y 20 + 10.
        g.drawRegion(image, (n % columns) * frameWidth, paletteIndex * paletteHeight + (n / columns) * frameHeight,
                     frameWidth, frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getCharWidth(int frame) {
        return frameWidth;
    }

    public int getCharHeight(int frame) {
        return frameHeight;
    }

    /** Fills bounds with left, top, right, bottom of the frame drawn at x, y. */
    public void getFrameBounds(int[] bounds, int frame, int x, int y, int flags) {
        // Right and bottom lie one past the frame's last pixel, so a 10x10 frame at 30,40 gives
        // 30, 40, 40, 50.
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = x + frameWidth;
        bounds[3] = y + frameHeight;
    }

    /**
     * The row is ignored, so the bounds are the same as in the five-argument form.
     */
    public void getFrameBounds(int[] bounds, int frame, int row, int x, int y, int flags) {
        getFrameBounds(bounds, frame, x, y, flags);
    }
}
