/*
 * Starts the game once: the first startApp makes the Screen, shows it and starts its loop thread.
 * destroyApp asks that loop to stop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game's Screen and sets its loop going. */
public class GameMIDlet extends MIDlet {
    private Screen screen;

    protected void startApp() {
        // A later startApp, such as after a pause, finds the Screen and makes no second one or
        // second thread.
        if (screen == null) {
            screen = new Screen();
            Display.getDisplay(this).setCurrent(screen);
            screen.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.stop();
        }
    }
}
