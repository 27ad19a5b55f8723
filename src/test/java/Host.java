/*
 * Drives the one MIDlet a JVM runs. start launches MicroEmulator's Headless host on a thread of
 * its own and waits until the display shows a MainCanvas; every later call reuses it. Tests first
 * call idle, menu or newGame, which hide the canvas so the game's own loop sleeps in its idle
 * poll. From then on only the test thread changes the game, feeding keys straight to keyPressed
 * and running updates through frames. Since all state is static and kept between tests, menu
 * resets the fields that decide the screen. The other helpers read and write private statics and
 * array entries by reflection.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator's headless host, sends keys to the
 * MainCanvas it shows, and runs frames the way MainCanvas.run does while the loop is idle.
 */
final class Host {
    /**
     * Arrow, fire and soft keys are sent as these negative codes; STAR and POUND are MIDP Canvas's
     * KEY_STAR and KEY_POUND, and the tests send digit keys by their character codes, such as 53
     * for 5.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35;

    /**
     * One offscreen 176 by 208 Graphics, made on the first paint and reused by every later one.
     */
    private static Graphics screen;

    /** Starts the host unless it runs already, and waits for the MainCanvas. */
    static MainCanvas start() throws Exception {
        if (Midlet.display == null) {
            new Thread(() -> org.microemu.app.Headless.main(
                    new String[] {"--appclassloader", "system", "Midlet"})).start();
            // Polls every 20 ms for at most 500 rounds, about 10 seconds, before reading what the
            // display shows.
            for (int i = 0; i < 500 && !(Midlet.display != null && Midlet.display.getCurrent() instanceof MainCanvas); i++) {
                Thread.sleep(20);
            }
        }
        return (MainCanvas) Midlet.display.getCurrent();
    }

    /** The thread that runs MainCanvas.run, the game's loop; null once it has ended. */
    static Thread loop() {
        // Takes the first thread with MainCanvas.run anywhere in its stack.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("MainCanvas") && e.getMethodName().equals("run")) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Hides the canvas as the host does, and waits until the loop sleeps in its idle poll. */
    static MainCanvas idle() throws Exception {
        MainCanvas canvas = start();
        // After hideNotify the loop sleeps instead of running frames; MenuTest shows no rounds
        // counted while hidden.
        canvas.hideNotify();
        for (int i = 0; i < 500; i++) {
            Thread loop = loop();
            StackTraceElement[] s = loop == null ? new StackTraceElement[0] : loop.getStackTrace();
            int k = 0;
            // Skips the java.lang.Thread frames on top, where Thread.sleep puts them. The loop
            // counts as idle only when the frame below them belongs to MainCanvas, so it is not
            // asleep inside an update or a paint.
            while (k < s.length && s[k].getClassName().equals("java.lang.Thread")) {
                k++;
            }
            if (k > 0 && k < s.length && s[k].getClassName().equals("MainCanvas")) {
                return canvas;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the loop did not go idle");
    }

    /** Idles the loop and brings it to the main menu with its images, as leaving a game does. */
    static MainCanvas menu() throws Exception {
        MainCanvas canvas = idle();
        // Sets pause, screen and menu state directly, whatever the last test left; the six RIGHTs
        // hold the selection at item 0, the top of seven.
        CityDefense.paused = false;
        MainCanvas.screen = 1;
        MenuScreen.state = 3;
        GameResources.loadMenuImages();
        for (int i = 0; i < 6; i++) {
            canvas.keyPressed(RIGHT);
        }
        return canvas;
    }

    /**
     * Each key is handled on the calling thread, so its effect is in place when keys returns.
     */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            start().keyPressed(code);
        }
    }

    /** Paints the current screen once, as the host does after a repaint. */
    static void paint() throws Exception {
        if (screen == null) {
            screen = Image.createImage(176, 208).getGraphics();
        }
        start().paint(screen);
    }

    /** Runs n frames' updates as the loop does, with each frame's time already passed. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // A start time of 0 makes each frame's time look long passed, so no update waits.
            MainCanvas.frameStartTime = 0;
            if (MainCanvas.screen == 1) {
                MenuScreen.update();
            } else if (MainCanvas.screen == 2) {
                CityDefense.tick();
            }
            // Frames on screen 3 are not counted in totalRounds.
            if (MainCanvas.screen != 3) {
                MainCanvas.totalRounds++;
            }
        }
    }

    /** Runs frames until play starts, from the loading state 12 that the menu enters. */
    static void toPlay() throws Exception {
        // Gives up after 200 frames and then fails unless sceneState is 3.
        for (int i = 0; i < 200 && !(MainCanvas.screen == 2 && CityDefense.sceneState == 3); i++) {
            frames(1);
        }
        if (CityDefense.sceneState != 3) {
            throw new AssertionError("play did not start");
        }
    }

    /** Starts a new game from the menu and runs it into play on level 1. */
    static void newGame() throws Exception {
        menu();
        keys(FIRE, FIRE);
        toPlay();
    }

    /** Sets an entry of one of CityDefense's arrays. */
    static void put(String array, int index, Object value) throws Exception {
        Array.set(get(CityDefense.class, array), index, value);
    }

    /** Reads an entry of one of CityDefense's arrays. */
    static Object at(String array, int index) throws Exception {
        return Array.get(get(CityDefense.class, array), index);
    }

    /** Puts an enemy of a type in slot 0 at x, in a state, with its action timer. */
    static void place(int type, int x, int state, int timer) throws Exception {
        put("enemyType", 0, Integer.valueOf(type));
        put("enemyX", 0, Integer.valueOf(x));
        // The hit points come from typeHitPoints for the type, so a placed enemy starts at full
        // strength.
        put("enemyHitPoints", 0, at("typeHitPoints", type));
        put("enemyState", 0, Integer.valueOf(state));
        put("enemyTimer", 0, Integer.valueOf(timer));
        put("enemyStopX", 0, Integer.valueOf(176));
        put("enemyActive", 0, Boolean.TRUE);
    }

    static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // The fields are private statics: setAccessible opens them, and null is the receiver a
        // static field takes.
        f.setAccessible(true);
        return f.get(null);
    }

    static int intOf(Class<?> c, String name) throws Exception {
        return ((Integer) get(c, name)).intValue();
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
