/*
 * Works through the menu's screens with keys sent to the canvas, checking MenuScreen's state and
 * private fields read through Host. The tests rest on one map of items: from item 0, LEFT or key
 * 52 raises the index and RIGHT or key 54 lowers it, clamped to 0 to 6; FIRE, key 53 or LEFT_SOFT
 * opens the item's screen, and RIGHT_SOFT goes back to menu state 3. Two tests drive the canvas's
 * hide and show calls against the running loop, and the settings test swaps the host's device to
 * watch vibrations.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import org.junit.Test;

/** Jobs 2, 10 to 14 and 17: the menu's screens, driven by keys through the MainCanvas. */
public class MenuTest {

    private static int selected() throws Exception {
        return Host.intOf(MenuScreen.class, "selectedIndex");
    }

    @Test
    public void mainMenuMovesOverSevenClampedItemsAndSelectsWithFireFiveOrLeftSoft() throws Exception {
        Host.menu();
        // RIGHT at item 0 stays there; seven moves with LEFT and 52 run past the end and stop at
        // 6, key 54 steps back to 5, and FIRE opens state 4.
        Host.keys(Host.RIGHT);
        assertEquals(0, selected());
        Host.keys(Host.LEFT, 52, Host.LEFT, 52, Host.LEFT, 52, Host.LEFT);
        assertEquals(6, selected());
        Host.keys(54);
        assertEquals(5, selected());
        Host.keys(Host.FIRE);
        assertEquals(4, MenuScreen.state);
        // Back, down to item 4, and key 53 opens state 5; back, down to item 3, and LEFT_SOFT
        // opens state 6.
        Host.keys(Host.RIGHT_SOFT, Host.RIGHT, 53);
        assertEquals(5, MenuScreen.state);
        Host.keys(Host.RIGHT_SOFT, Host.RIGHT, Host.LEFT_SOFT);
        assertEquals(6, MenuScreen.state);
        Host.paint();
    }

    @Test
    public void continueWrapsOverReachedLevelsAndStartsTheChosenOne() throws Exception {
        Host.menu();
        GameResources.maxLevel = 3;
        // The level choice starts at maxLevel, 3. RIGHT wraps 3 to 1, LEFT wraps 1 back to 3, and
        // key 52 steps to 2, so FIRE loads level 2.
        Host.keys(Host.LEFT, Host.FIRE);
        assertEquals(8, MenuScreen.state);
        assertEquals(3, Host.intOf(MenuScreen.class, "selectedLevel"));
        Host.paint();
        Host.keys(Host.RIGHT);
        assertEquals(1, Host.intOf(MenuScreen.class, "selectedLevel"));
        Host.keys(Host.LEFT, 52);
        assertEquals(2, Host.intOf(MenuScreen.class, "selectedLevel"));
        Host.keys(Host.FIRE);
        assertEquals(12, MenuScreen.state);
        Host.paint();
        Host.toPlay();
        assertEquals(2, CityDefense.currentLevel);
        // Starting at level 2 gives upgradeLevel 8, the value one shop upgrade on level 1 reaches
        // in GameTest.
        assertEquals(8, Host.intOf(CityDefense.class, "upgradeLevel"));
    }

    @Test
    public void settingsToggleMusicAndVibration() throws Exception {
        Host.menu();
        GameResources.musicOn = true;
        GameResources.vibrationOn = true;
        Host.keys(Host.LEFT, Host.LEFT, Host.FIRE);
        assertEquals(7, MenuScreen.state);
        // Music is settings row 0; one DOWN from any other row brings settingsIndex there.
        if (Host.intOf(MenuScreen.class, "settingsIndex") != 0) {
            Host.keys(Host.DOWN);
        }
        Host.keys(Host.FIRE);
        assertFalse(GameResources.musicOn);
        // Turning music on with key 53 resets currentMusic from 5 to 0.
        GameResources.currentMusic = 5;
        Host.keys(53);
        assertTrue(GameResources.musicOn);
        assertEquals(0, GameResources.currentMusic);
        // A spy on the host's device records the vibration.
        final Device device = DeviceFactory.getDevice();
        // The proxy passes every call through to the real device and keeps only vibrate's first
        // argument.
        final int[] vibrated = {0};
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrated[0] = ((Integer) args[0]).intValue();
                    }
                    return method.invoke(device, args);
                }));
        try {
            // Switching vibration off leaves vibrated at 0, and switching it on vibrates for 1000.
            Host.keys(Host.DOWN, Host.LEFT_SOFT);
            assertFalse(GameResources.vibrationOn);
            assertEquals(0, vibrated[0]);
            Host.keys(Host.FIRE);
            assertTrue(GameResources.vibrationOn);
            assertEquals(1000, vibrated[0]);
        } finally {
            // Putting the real device back in finally keeps the spy out of later tests, even when
            // an assertion fails.
            DeviceFactory.setDevice(device);
        }
        Host.paint();
        Host.keys(Host.RIGHT_SOFT);
        assertEquals(3, MenuScreen.state);
    }

    @Test
    public void aRankingRunIsInsertedSavedAndShownInTheHighScores() throws Exception {
        Host.newGame();
        // With 950 gold, leaving through the pause and two frames ends the run on level 1; it
        // takes the fifth place, index 4, saved as text in records 9 and 10.
        CityDefense.gold = 950;
        Host.keys(Host.RIGHT_SOFT, Host.RIGHT_SOFT);
        Host.frames(2);
        assertEquals(3, MenuScreen.state);
        assertEquals(950, GameResources.highScores[4]);
        assertEquals(1, GameResources.highScoreLevels[4]);
        RecordStore store = RecordStore.openRecordStore("CastleSaveData", false);
        assertEquals("950", new String(store.getRecord(9)));
        assertEquals("1", new String(store.getRecord(10)));
        store.closeRecordStore();
        // Item 3 opens the high scores in state 6.
        Host.keys(Host.LEFT, Host.LEFT, Host.LEFT, Host.FIRE);
        assertEquals(6, MenuScreen.state);
        Host.paint();
        Host.keys(Host.RIGHT_SOFT);
        assertEquals(3, MenuScreen.state);
    }

    @Test
    public void helpAndAboutPageThroughWrappedTextAndGoBack() throws Exception {
        Host.menu();
        // Item 4 opens the help text in state 5.
        Host.keys(Host.LEFT, Host.LEFT, Host.LEFT, Host.LEFT, Host.FIRE);
        assertEquals(5, MenuScreen.state);
        int perPage = Host.intOf(MenuScreen.class, "linesPerPage");
        // wrapText returns each line's start plus one final end entry, so the line count is the
        // size less one.
        int lines = ((java.util.Vector) Host.get(MenuScreen.class, "textLines")).size() - 1;
        // How many lines the wrap makes depends on the fonts the machine has: expect what they give.
        assertTrue(lines > perPage);
        Host.keys(Host.DOWN);
        // DOWN scrolls one page, but never past lines - perPage: with 30 lines and 12 per page it
        // gives 12.
        assertEquals(Math.min(perPage, lines - perPage), Host.intOf(MenuScreen.class, "textScroll"));
        Host.paint();
        for (int i = 0; i < lines; i++) {
            // Key 56, the digit 8, pressed as often as there are lines, must leave the scroll at
            // its bottom, lines - perPage.
            Host.keys(56);
        }
        assertEquals(lines - perPage, Host.intOf(MenuScreen.class, "textScroll"));
        // UP and key 50 take turns paging back, each by perPage and not below 0: from 18 with 12
        // per page, 6 and then 0.
        for (int scroll = lines - perPage, key = Host.UP; scroll > 0; key = key == Host.UP ? 50 : Host.UP) {
            scroll = Math.max(0, scroll - perPage);
            Host.keys(key);
            assertEquals(scroll, Host.intOf(MenuScreen.class, "textScroll"));
        }
        // Back to the menu and down to item 5 opens the about screen in state 4, whose scroll
        // starts again at 0.
        Host.keys(Host.RIGHT_SOFT, Host.LEFT, Host.FIRE);
        assertEquals(4, MenuScreen.state);
        assertEquals(0, Host.intOf(MenuScreen.class, "textScroll"));
        Host.paint();
        Host.keys(Host.RIGHT_SOFT);
        assertEquals(3, MenuScreen.state);
    }

    @Test
    public void keyZeroShowsTheStatsScreenAndLeftSoftReturns() throws Exception {
        Host.menu();
        Host.frames(3);
        Thread.sleep(5);
        // Key 48, the digit 0, opens screen 3. FIRE there does nothing, and LEFT_SOFT returns to
        // screen 1 with totalRounds at 0, though three frames were counted before.
        Host.keys(48);
        assertEquals(3, MainCanvas.screen);
        Host.paint();
        Host.keys(Host.FIRE);
        assertEquals(3, MainCanvas.screen);
        Host.keys(Host.LEFT_SOFT);
        assertEquals(1, MainCanvas.screen);
        assertEquals(0, MainCanvas.totalRounds);
    }

    @Test
    public void hidingIdlesTheLoopAndShowingResumesItWithItsMusic() throws Exception {
        Host.menu();
        int rounds = MainCanvas.totalRounds;
        // While hidden, 300 ms pass without the loop counting a round.
        Thread.sleep(300);
        assertEquals(rounds, MainCanvas.totalRounds);
        GameResources.currentMusic = 4;
        // showNotify wakes the loop, which counts rounds again and keeps music 4 with the game
        // unpaused; Host.menu then hides it again for later tests.
        Host.start().showNotify();
        Thread.sleep(300);
        assertTrue(MainCanvas.totalRounds > rounds);
        assertEquals(4, GameResources.currentMusic);
        assertFalse(CityDefense.paused);
        Host.menu();
    }

    @Test
    public void showingTheCanvasAgainDuringPlayOpensThePause() throws Exception {
        Host.newGame();
        assertFalse(CityDefense.paused);
        // Shown again during play, the game pauses at once and loads the pause button; Host.idle
        // then hides the canvas so the loop sleeps again.
        Host.start().showNotify();
        assertTrue(CityDefense.paused);
        assertNotNull(GameResources.pauseButtonImage);
        Host.paint();
        Host.idle();
    }
}
