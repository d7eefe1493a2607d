/*
 * Loads the game's text lines and images from resources and draws text in the medium system font.
 * Texts are read lazily from /texts.txt, one per line. readLines also serves Screen's scene file.
 * layoutText breaks a text once and keeps its lines and position, and drawText only replays them.
 * drawTextAt breaks and places its text anew on every call. setFont picks the font that both
 * drawing methods set on the Graphics, and this is separate from the style layoutText measures
 * with.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's texts, fonts and images, and the drawing of text and of the box backdrop. */
public class TextRenderer {
    private static final int BACKDROP_COLOR = 0xE0E0E0;
    private static final int TEXT_COLOR = 0xFFFFFF;

    private static String[] texts;
    private static Font font;
    /** The lines of the kept layout, drawn from layoutX, layoutY; null until a layout is kept. */
    private static Vector layoutLines;
    private static int layoutX;
    private static int layoutY;

    /** The game's string with that key: line number key of /texts.txt. */
    public static String getText(int key) {
        // The file is read on first use only, and later calls index the cached array. A key
        // outside it throws ArrayIndexOutOfBoundsException.
        if (texts == null) {
            texts = readLines("/texts.txt");
        }
        return texts[key];
    }

    /** The lines of a UTF-8 text resource. */
    static String[] readLines(String name) {
        InputStream in = TextRenderer.class.getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException(name + " could not be found");
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            // Each '\n' ends a line and '\r' is dropped, so files with CRLF line ends give the
            // same lines.
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.getMessage());
        }
        // A last line without a newline is kept, and a final newline adds no empty line. "a\nb"
        // and "a\nb\n" both give a, b.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The system font in medium size with that style (0 plain, 1 bold, 2 italic, 4 underlined). */
    private static Font systemFont(int style) {
        return Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
    }

    public static void setFont(int style) {
        font = systemFont(style);
    }

    /** Breaks the text at spaces into lines no wider than width; a line takes at least one word. */
    private static Vector breakLines(String text, Font f, int width) {
        Vector lines = new Vector();
        String line = null;
        int start = 0;
        // Runs once with start at the length, so the word after the last space is taken. Repeated
        // spaces give empty words, which are skipped.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            if (word.length() == 0) {
                continue;
            }
            // Example: with a width one pixel short of "Game over", "Game" starts the line, "Game
            // over" is too wide, and "over" begins a second line.
            if (line != null && f.stringWidth(line + " " + word) <= width) {
                line = line + " " + word;
            } else {
                if (line != null) {
                    lines.addElement(line);
                }
                // A single word wider than the width still gets a line of its own.
                line = word;
            }
        }
        if (line != null) {
            lines.addElement(line);
        }
        return lines;
    }

    /** Breaks the text into lines no wider than width in that font style and keeps them with x, y. */
    public static void layoutText(String text, int font, int width, int x, int y) {
        // Measures with the font of the given style, not the font setFont chose.
        layoutLines = breakLines(text, systemFont(font), width);
        layoutX = x;
        layoutY = y;
    }

    public static boolean isReady() {
        // Stays true after the first layoutText, since nothing here clears the layout.
        return layoutLines != null;
    }

    /**
     * Draws the kept lines in white one under another from the layout's x, y in the current font; the text
     * was laid out already, and the last two carry nothing here.
     */
    public static void drawText(String text, Graphics g, Object unused, int unusedFlags) {
        g.setColor(TEXT_COLOR);
        g.setFont(font);
        int lineHeight = g.getFont().getHeight();
        // layoutText must have run first. The text argument itself is not drawn.
        for (int i = 0; i < layoutLines.size(); i++) {
            g.drawString((String) layoutLines.elementAt(i), layoutX, layoutY + i * lineHeight,
                         Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the text in white in the current font in a box width wide from x, broken at the width, each line
     * placed by align's anchor bits: 1 centre and 8 right across the box, 2 centre and 32 bottom
     * against y.
     */
    public static void drawTextAt(String text, Graphics g, int width, int x, int y, int align) {
        g.setColor(TEXT_COLOR);
        g.setFont(font);
        Font f = g.getFont();
        Vector lines = breakLines(text, f, width);
        int top = y;
        if ((align & Graphics.BOTTOM) != 0) {
            top -= lines.size() * f.getHeight();
        } else if ((align & Graphics.VCENTER) != 0) {
            top -= lines.size() * f.getHeight() / 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int left = x;
            if ((align & Graphics.RIGHT) != 0) {
                // RIGHT is 8 and HCENTER is 1. In a 480-wide box, a 60-wide line starts at x + 420
                // or x + 210. Each line is placed by its own width.
                left += width - f.stringWidth(line);
            } else if ((align & Graphics.HCENTER) != 0) {
                left += (width - f.stringWidth(line)) / 2;
            }
            g.drawString(line, left, top + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Image number index of a resource pack (the folder pack holds index.png), or null. */
    public static Image loadImage(String pack, int index) {
        try {
            // The path is pack + "/" + index + ".png". A failure to load returns null, which
            // callers have to handle.
            return Image.createImage(pack + "/" + index + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /** The backdrop of a box: a one-pixel light frame just outside it. */
    public static void drawBackdrop(Graphics g, int x, int y, int w, int h) {
        g.setColor(BACKDROP_COLOR);
        // drawRect covers w + 2 by h + 2 pixels here, from x - 1 to x + w, which puts a one-pixel
        // ring just outside the box.
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }
}
