/*
 * Plays whole games through Host against the running MIDlet: keys go straight to the canvas,
 * frames run the game's update without waiting, and private fields of CityDefense are read by
 * reflection. Each test starts from Host.menu or Host.newGame, because the one MIDlet keeps its
 * static state from test to test. The helpers field, ready and until wrap the reflection. until
 * runs frames until a field reaches a value, so a test waits for an effect without counting its
 * frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3 to 9: a game from the preface through play, specials, pause, shop and its two ends. */
public class GameTest {

    private static int field(String name) throws Exception {
        return Host.intOf(CityDefense.class, name);
    }

    /**
     * Returns a copy of unitReady, so the value compared is the state at the call and not the
     * array the game goes on changing.
     */
    private static boolean[] ready() throws Exception {
        return ((boolean[]) Host.get(CityDefense.class, "unitReady")).clone();
    }

    /** Runs frames until the named field of CityDefense holds the value. */
    private static void until(String name, int value) throws Exception {
        // Stops after 2000 frames even if the field never gets there, and the assertEquals after
        // the loop then reports the value it reached; painting on every 20th frame runs the draw
        // code over the states passed through.
        for (int i = 0; i < 2000 && field(name) != value; i++) {
            Host.frames(1);
            if (i % 20 == 0) {
                Host.paint();
            }
        }
        assertEquals(name, value, field(name));
    }

    @Test
    public void newGameSlidesThePrefaceThenLoadsTheIntroScrollAndDialogIntoPlay() throws Exception {
        Host.menu();
        // FIRE on item 0, where Host.menu leaves the selection, starts a new game in menu state 9
        // with music 1.
        Host.keys(Host.FIRE);
        assertEquals(9, MenuScreen.state);
        assertEquals(1, GameResources.currentMusic);
        Host.frames(5);
        // Five frames with no time left to wait bring slideY to 163.
        assertEquals(163, Host.intOf(MenuScreen.class, "slideY"));
        Host.paint();
        // RIGHT_SOFT skips the rest of the preface to state 12, and the next frame there hands
        // over to screen 2 with CityDefense in sceneState 1.
        Host.keys(Host.RIGHT_SOFT);
        assertEquals(12, MenuScreen.state);
        Host.paint();
        Host.frames(1);
        assertEquals(2, MainCanvas.screen);
        assertEquals(1, CityDefense.sceneState);
        assertEquals(2, GameResources.currentMusic);
        Host.frames(20);
        // The first 20 frames move slideOffset to 66; 35 more end the scroll in sceneState 2, and
        // one frame after that the dialog starts at index 0.
        assertEquals(66, CityDefense.slideOffset);
        Host.paint();
        Host.frames(35);
        assertEquals(2, CityDefense.sceneState);
        Host.paint();
        Host.frames(1);
        assertEquals(0, field("dialogIndex"));
        Host.paint();
        // Six frames bring the dialog to sceneState 6, and one more starts level 1 with no gold
        // and the castle at 415.
        Host.frames(6);
        assertEquals(6, CityDefense.sceneState);
        Host.paint();
        Host.frames(1);
        assertEquals(3, CityDefense.sceneState);
        assertEquals(1, CityDefense.currentLevel);
        assertEquals(0, CityDefense.gold);
        assertEquals(415, field("castleHealth"));
        Host.paint();
    }

    @Test
    public void enemiesWalkAndHitTheCastleAndAnArrowAtTheWallPaysThreeHalvesOfTheReward() throws Exception {
        Host.newGame();
        // After RIGHT, a single frame moves aimX from 0 to 6.
        Host.keys(Host.RIGHT);
        Host.frames(1);
        assertEquals(6, field("aimX"));
        int i = 0;
        // Runs until the first attack lands. The counter i carries on into the next loop, so
        // together the two loops stop at 1200 frames.
        while (field("castleHealth") == 415 && i++ < 1000) {
            Host.frames(1);
        }
        assertTrue(field("castleHealth") < 415);
        Host.paint();
        int gold = CityDefense.gold;
        while (CityDefense.gold == gold && i++ < 1200) {
            // Fires only while no arrow flies (projectileFrame -1) and the marker is at 108 or
            // more, so the paying kill happens out there; FIRE sets projectileFrame to 0 at once.
            if (field("aimX") >= 108 && field("projectileFrame") == -1) {
                Host.keys(Host.FIRE);
                assertEquals(0, field("projectileFrame"));
            }
            Host.frames(1);
        }
        Host.paint();
        // RulesTest sees kills at x 10 and 45 pay 70 and 50; 105 and 75 are three halves of those,
        // and 150 is three halves of 100.
        int paid = CityDefense.gold - gold;
        assertTrue("paid " + paid, paid == 75 || paid == 105 || paid == 150);
    }

    @Test
    public void starSwitchesAndPoundUsesEachOfTheSixSpecials() throws Exception {
        Host.newGame();
        assertEquals(1, field("selectedSlot"));
        Host.keys(Host.STAR);
        // STAR steps the slot by one over six slots: from 1 one press gives 2, and five more give
        // 7 mod 6, which is 1 again.
        assertEquals(2, field("selectedSlot"));
        Host.keys(Host.STAR, Host.STAR, Host.STAR, Host.STAR, Host.STAR);
        assertEquals(1, field("selectedSlot"));

        // Each special meets a still enemy of type 0 where it strikes.
        Host.place(0, 50, 0, -1000);
        Host.keys(Host.POUND);
        assertEquals(-100, field("attackPhase"));
        // POUND set attackPhase to -100; by the time it reaches 11, the still enemy has state 4,
        // the state a kill leaves in RulesTest.
        until("attackPhase", 11);
        assertEquals(4, Host.at("enemyState", 0));
        until("attackPhase", -1);

        // With the castle at 100, the catapult's charge must run to -1 and leave more than 400.
        Host.set(CityDefense.class, "castleHealth", Integer.valueOf(100));
        Host.keys(Host.POUND);
        assertEquals(0, field("catapultCharge"));
        until("catapultCharge", -1);
        assertTrue(field("castleHealth") > 400);

        Host.place(0, 60, 0, -1000);
        Host.keys(Host.POUND);
        assertEquals(0, field("gateState"));
        // Fifty frames after POUND, the gate is blocked at gateX 80.
        Host.frames(50);
        assertEquals(Boolean.TRUE, Host.get(CityDefense.class, "gateBlocked"));
        assertEquals(80, field("gateX"));
        until("gateState", -1);

        Host.place(0, 70, 0, -1000);
        Host.keys(Host.POUND);
        assertEquals(0, field("mineFrame"));
        // The mine ends before the flames do; the enemy at 70 is dead by then while the flames
        // still burn.
        until("mineFrame", -1);
        assertTrue(field("flameFrame") > 0);
        assertEquals(4, Host.at("enemyState", 0));
        until("flameFrame", -1);

        Host.place(0, 20, 0, -1000);
        Host.keys(Host.POUND);
        assertEquals(0, field("rollerFrame"));
        // The rollers from POUND kill the enemy at x 20 within 56 frames.
        Host.frames(56);
        assertEquals(4, Host.at("enemyState", 0));
        until("rollerFrame", -1);

        Host.keys(Host.POUND);
        assertEquals(-26, field("tripleShotState"));
        // The triple shot starts at -26 and is ready at 21; the marker is then fixed at 40 with no
        // velocity, and FIRE drops the state to 20.
        until("tripleShotState", 21);
        Host.set(CityDefense.class, "aimX", Integer.valueOf(40));
        Host.set(CityDefense.class, "aimVelocity", Integer.valueOf(0));
        Host.place(0, 60, 0, -1000);
        Host.keys(Host.FIRE);
        assertEquals(20, field("tripleShotState"));
        Host.frames(19);
        // The arrow's 19 frames kill the enemy at 60 although the marker is at 40. Every special
        // has now been used once, so all six slots are false while play goes on.
        assertEquals(4, Host.at("enemyState", 0));
        assertArrayEquals(new boolean[6], ready());
        assertEquals(3, CityDefense.sceneState);
    }

    @Test
    public void leftSoftPausesAndResumesAndRightSoftLeavesToTheMenuWhilePaused() throws Exception {
        Host.newGame();
        Host.frames(1);
        int time = field("elapsedTime");
        Host.keys(Host.LEFT_SOFT);
        assertTrue(CityDefense.paused);
        // Ten frames while paused leave elapsedTime as it was.
        Host.frames(10);
        assertEquals(time, field("elapsedTime"));
        Host.paint();
        Host.keys(Host.LEFT_SOFT);
        assertFalse(CityDefense.paused);
        // Resuming drops the pause button image, and the next frame adds 40 to elapsedTime, the
        // time one frame counts.
        assertNull(GameResources.pauseButtonImage);
        Host.frames(1);
        assertEquals(time + 40, field("elapsedTime"));
        // The first RIGHT_SOFT only pauses; a second one while paused leaves with sceneState 7,
        // and the next frame shows menu state 3 with music 0.
        Host.keys(Host.RIGHT_SOFT);
        assertTrue(CityDefense.paused);
        Host.keys(Host.RIGHT_SOFT);
        assertEquals(7, CityDefense.sceneState);
        Host.paint();
        Host.frames(1);
        assertEquals(1, MainCanvas.screen);
        assertEquals(3, MenuScreen.state);
        assertEquals(0, GameResources.currentMusic);
    }

    @Test
    public void levelEndOpensTheShopToUpgradeAndBuyThenRightSoftStartsTheNextLevel() throws Exception {
        Host.newGame();
        // Using arrow rain first empties slot 1, which the shop later sells back.
        Host.keys(Host.POUND);
        until("attackPhase", -1);
        // Each frame adds 40, so two frames carry elapsedTime from 49960 to 50040, and level 1
        // ends in the shop, sceneState 5, with music 1.
        Host.set(CityDefense.class, "elapsedTime", Integer.valueOf(50000 - 40));
        Host.frames(2);
        assertEquals(5, CityDefense.sceneState);
        assertEquals(1, GameResources.currentMusic);
        Host.paint();
        if (field("shopRow") != 0) {
            Host.keys(Host.DOWN, Host.DOWN, Host.DOWN);
        }
        CityDefense.gold = 3000;
        // The first FIRE on row 0 buys an upgrade for 1491 and raises upgradeLevel to 8. The
        // second changes neither, the one-upgrade-per-level cap that RulesTest also checks.
        Host.keys(Host.FIRE);
        assertEquals(8, field("upgradeLevel"));
        assertEquals(3000 - 1491, CityDefense.gold);
        Host.keys(Host.FIRE);
        assertEquals(8, field("upgradeLevel"));
        assertEquals(3000 - 1491, CityDefense.gold);

        // DOWN goes to row 1 and RIGHT to column 1, slot 1; key 53, the digit 5, buys it for 630
        // as FIRE would.
        Host.keys(Host.DOWN);
        while (field("shopColumn") != 1) {
            Host.keys(Host.RIGHT);
        }
        Host.paint();
        Host.keys(53);
        assertTrue(ready()[1]);
        assertEquals(3000 - 1491 - 630, CityDefense.gold);
        // Slot 0 was never used, so it is still owned and FIRE on it charges nothing.
        Host.keys(Host.LEFT, Host.FIRE);
        assertEquals(3000 - 1491 - 630, CityDefense.gold);

        // RIGHT_SOFT leaves the shop for level 2 with music 3. After the load the castle starts at
        // 480 instead of 415, and the bought slot stays ready.
        Host.keys(Host.RIGHT_SOFT);
        assertEquals(2, CityDefense.currentLevel);
        assertEquals(1, CityDefense.sceneState);
        assertEquals(3, GameResources.currentMusic);
        Host.toPlay();
        assertEquals(480, field("castleHealth"));
        assertTrue(ready()[1]);
    }

    @Test
    public void theEndOfLevelThreeShowsTheEndScreenAndFireReturnsToTheMenu() throws Exception {
        Host.menu();
        GameResources.maxLevel = 3;
        // LEFT selects item 1, the first FIRE opens the level choice at maxLevel 3, and the second
        // starts that level.
        Host.keys(Host.LEFT, Host.FIRE, Host.FIRE);
        Host.toPlay();
        assertEquals(3, CityDefense.currentLevel);
        // Two frames carry elapsedTime from 75960 past 76000, which ends level 3 on the menu's end
        // screen, state 10, with music 6.
        Host.set(CityDefense.class, "elapsedTime", Integer.valueOf(76000 - 40));
        Host.frames(2);
        assertEquals(1, MainCanvas.screen);
        assertEquals(10, MenuScreen.state);
        assertEquals(6, GameResources.currentMusic);
        Host.paint();
        // FIRE moves to state 13, and the frame after returns to menu state 3 with the run
        // recorded, so highScoreLevels[3] holds level 3.
        Host.keys(Host.FIRE);
        assertEquals(13, MenuScreen.state);
        Host.paint();
        Host.frames(1);
        assertEquals(3, MenuScreen.state);
        assertEquals(3, GameResources.highScoreLevels[3]);
    }

    @Test
    public void aFallenCastleShowsTheFailScreenAndBackReturnsToTheMenu() throws Exception {
        Host.newGame();
        // Lets the enemies win: up to 3000 frames run until the game leaves screen 2, and the menu
        // then shows state 11 with music 5 and the fail image loaded.
        for (int i = 0; i < 3000 && MainCanvas.screen == 2; i++) {
            Host.frames(1);
        }
        assertEquals(11, MenuScreen.state);
        assertTrue(field("castleHealth") <= 0);
        assertEquals(5, GameResources.currentMusic);
        assertNotNull(GameResources.failImage);
        Host.paint();
        long start = System.currentTimeMillis();
        // Unlike Host.frames, which sets frameStartTime to 0, this frame starts now, so update
        // must wait out its time and take at least 90 ms.
        MainCanvas.frameStartTime = start;
        MenuScreen.update();
        assertTrue(System.currentTimeMillis() - start >= 90);
        // RIGHT_SOFT on the fail screen goes to state 13, and one frame returns to menu state 3.
        Host.keys(Host.RIGHT_SOFT);
        assertEquals(13, MenuScreen.state);
        Host.paint();
        Host.frames(1);
        assertEquals(3, MenuScreen.state);
    }
}
