/*
 * Base for the JUnit tests that run the MIDP classes inside MicroEmulator. Once per class,
 * setUpDevice builds an emulator context whose display component shows nothing, registers the
 * default device and makes a GameMIDlet, unless a device already exists. Before each test,
 * resetScreen replaces Screen's and Entity's static fields and gives Screen a blank buffer, so no
 * state carries over between tests. The helpers read pixels without alpha and build sprite sheets
 * in which every pixel's colour names its palette and frame.
 */
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Gives the tests MicroEmulator's default device, set up the way its Headless launcher does,
 * and puts the game's static state back before each test.
 */
public abstract class DeviceTest {
    @BeforeClass
    public static void setUpDevice() {
        // The device is static and outlives one test class, so later classes reuse it.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the test class path.
                return getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Platform requests are always refused.
                return false;
            }
        };
        // Registers the default device descriptor with an empty argument list.
        new Common(context).initParams(new ArrayList(),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Made, not started: as in the emulator, the game's resources are looked up from its MIDlet.
        new GameMIDlet();
    }

    @Before
    public void resetScreen() {
        // Restores every static to its starting value, so sheets, offsets and dirty areas from one
        // test never reach the next.
        Screen.animations = new Animation[9];
        Screen.clipBounds = new int[] { 0, 0, 480, 800 };
        Screen.offsetX = 0;
        Screen.offsetY = 0;
        Screen.dirty = new int[4];
        // Entity's shared image starts out null in every test.
        Entity.sharedImage = null;
        Screen.buffer = blank();
        Screen.graphics = Screen.buffer.getGraphics();
    }

    /** The colour of one pixel, without alpha. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha, so colours compare as plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** Every pixel of an image, without alpha. */
    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // The scan length equals the width, so the pixels come row after row.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** A blank 480x800 image of the device. */
    static Image blank() {
        // A new mutable MIDP image is white, which is why the tests read white where nothing was
        // drawn.
        return Image.createImage(480, 800);
    }

    /** A sheet of 10x10 frames, columns frames wide, each frame filled with colour 1000 * (palette + 1) + frame. */
    static Animation sheet(int columns, int rows, int palettes) {
        int width = columns * 10;
        int height = rows * palettes * 10;
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Example: in sheet(4, 1, 2), pixel 25,15 lies in palette 1 and frame 0 * 4 + 2,
                // so it has colour 2002.
                int palette = y / (rows * 10);
                int frame = (y % (rows * 10)) / 10 * columns + x / 10;
                rgb[y * width + x] = 1000 * (palette + 1) + frame;
            }
        }
        // Built without alpha, so every frame is opaque.
        return new Animation(Image.createRGBImage(rgb, width, height, false), 10, 10, palettes);
    }
}
