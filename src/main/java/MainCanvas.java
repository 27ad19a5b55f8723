/*
 * Runs the game loop on its own thread and routes painting and keys to one of three screens picked
 * by the static screen field: 1 the menu, 2 the game, and 3 a stats page. The constructor loads
 * the logos and save data before it starts the thread. Each pass stamps frameStartTime, requests a
 * repaint, then advances the active screen. While the canvas is hidden the loop only sleeps, with
 * hideNotify stopping the music and showNotify restarting it. Clearing running ends the loop and
 * destroys the MIDlet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Set by the constructor; GameResources uses its class to find the music resources.
     */
    public static Midlet midlet;
    public static boolean running;
    public static int screen;
    public static int previousScreen;

    /**
     * Stamped at the start of every visible pass and read by GameResources.waitFrame.
     */
    public static long frameStartTime;
    public static long startTime;
    public static long totalTime;
    /**
     * Counts passes on screens 1 and 2 since startTime; leaving the stats screen resets both.
     */
    public static int totalRounds;
    public static boolean hidden;

    public MainCanvas(Midlet m) {
        super(false);
        setFullScreenMode(true);//状态为全屏

        midlet = m;

        GameResources.loadLogoImages();
        GameResources.loadSaveData();

        screen = 1;
        MenuScreen.state = 1;

        running = true;
        startTime = System.currentTimeMillis();
        totalRounds = 0;

        // The thread is started last, after all the static state it reads has been set.
        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        g.translate(0, GameResources.layoutTop);// center the 204-pixel-high layout vertically
        if (screen == 1) {
            MenuScreen.paint(g);
        } else if (screen == 2) {
            CityDefense.paint(g);
        } else if (screen == 3) {
            GameResources.fillBackground(g, 0);
            g.setColor(0xffffff);
            g.drawString("总时间:" + totalTime, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawString("总次数:" + totalRounds, 0, 20, Graphics.LEFT | Graphics.TOP);
            // Integer averages: 5000 ms over 250 passes gives 20 ms per pass and 1000 * 250 / 5000
            // = 50 frames per second.
            g.drawString("平均周期:" + totalTime / totalRounds, 0, 40, Graphics.LEFT | Graphics.TOP);
            g.drawString("帧数:" + (1000 * totalRounds) / totalTime, 0, 60, Graphics.LEFT | Graphics.TOP);
            g.drawString("可用内存:" + Runtime.getRuntime().freeMemory(), 0, 80, Graphics.LEFT | Graphics.TOP);
            if (GameResources.compactLayout) {
                g.drawString("返回", 0, 204, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString("返回", 176, 204, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    public final void run() {
        while (running) {
            if (hidden) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            } else {
                frameStartTime = System.currentTimeMillis();
                repaint();
                if (screen == 1) {
                    MenuScreen.update();
                } else if (screen == 2) {
                    CityDefense.tick();
                } else if (screen == 3) {
                    GameResources.waitFrame(100);
                }
                // Passes on the stats screen are not counted, so the figures cover only menu and
                // game time.
                if (screen != 3) {
                    totalRounds++;
                }
            }
        }
        midlet.destroyApp(false);
    }

    public final void keyPressed(int keyCode) {
        // Key 0 opens the stats screen from the menu or the game once at least one frame has been
        // counted. The screen it came from is kept so the left soft key can return to it.
        if (screen != 3 && keyCode == KEY_NUM0 && totalRounds != 0) {
            totalTime = System.currentTimeMillis() - startTime;
            previousScreen = screen;
            screen = 3;
        } else if (screen == 1) {
            MenuScreen.handleKey(keyCode);
        } else if (screen == 2) {
            CityDefense.onKey(keyCode);
        } else if (screen == 3 && keyCode == GameResources.leftSoftKeyCode) {
            startTime = System.currentTimeMillis();
            totalRounds = 0;
            screen = previousScreen;
        }
    }

    public final void showNotify() {
        // Acts only after a hideNotify, so a show without a prior hide changes nothing.
        if (hidden) {
            hidden = false;
            // Returning to the game in scene state 3 reloads the pause images and leaves
            // CityDefense paused.
            if (screen == 2 && CityDefense.sceneState == 3) {
                GameResources.loadPauseImages();
                CityDefense.paused = true;
            }

            GameResources.playMusic(GameResources.currentMusic);
        }
    }

    public final void hideNotify() {
        // The player is closed while hidden, and currentMusic stays set for showNotify to replay.
        GameResources.stopMusic();
        hidden = true;
    }
}
