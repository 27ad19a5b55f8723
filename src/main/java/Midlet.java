/*
 * Creates the single MainCanvas and shows it only on the first startApp, keeping the Display in a
 * static field used for vibration; destroyApp saves settings, then notifies destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    private static MainCanvas canvas;
    public static Display display;

    public void startApp() {
        if (canvas == null) {
            canvas = new MainCanvas(this);
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
        }
    }

    public void pauseApp() { }

    public void destroyApp(boolean flag) {
        GameResources.saveSettings();
        notifyDestroyed();
    }
}
