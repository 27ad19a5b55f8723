/*
 * Checks single rules of play by setting CityDefense's private fields through Host and running
 * frames or calling the game's methods directly. play opens the level choice, steps to a level and
 * loads it, then clears all 20 enemy slots and pushes the next spawn to Integer.MAX_VALUE. As a
 * result, only enemies a test places with Host.place take part. shootAt pins the marker, fires and
 * runs the 19 frames an arrow needs to land. The rules covered are rewards, spawning, the aim
 * marker, castle damage, the shop, the high-score table, text wrapping and when POUND may start a
 * special.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules that the jobs rest on, each driven through the game's own code. */
public class RulesTest {

    private static int field(String name) throws Exception {
        return Host.intOf(CityDefense.class, name);
    }

    /** Starts play on a level with no enemies and no spawns, so a test places its own. */
    private static void play(int level) throws Exception {
        Host.menu();
        GameResources.maxLevel = 3;
        Host.keys(Host.LEFT, Host.FIRE);
        // RIGHT steps selectedLevel, wrapping from 3 to 1, until the wanted level is chosen.
        while (Host.intOf(MenuScreen.class, "selectedLevel") != level) {
            Host.keys(Host.RIGHT);
        }
        Host.keys(Host.FIRE);
        Host.toPlay();
        for (int k = 0; k < 20; k++) {
            Host.put("enemyActive", k, Boolean.FALSE);
        }
        Host.set(CityDefense.class, "nextSpawnTime", Integer.valueOf(Integer.MAX_VALUE));
    }

    /** Aims at x and shoots, then runs the arrow's flight to its impact. */
    private static void shootAt(int x) throws Exception {
        Host.set(CityDefense.class, "aimX", Integer.valueOf(x));
        // Velocity 0 holds the marker at x, and after 19 frames projectileFrame must be back at
        // -1.
        Host.set(CityDefense.class, "aimVelocity", Integer.valueOf(0));
        Host.keys(Host.FIRE);
        Host.frames(19);
        assertEquals(-1, field("projectileFrame"));
    }

    @Test
    public void aHitCostsAHitPointAndAKillPaysTheRewardOrThreeHalvesFromX73() throws Exception {
        play(1);
        // A type 3 enemy takes two hits: the first leaves it at 1 hit point and pays nothing, the
        // second kills it for 70.
        Host.place(3, 10, 0, -1000);
        shootAt(10);
        assertEquals(1, Host.at("enemyHitPoints", 0));
        assertEquals(0, CityDefense.gold);
        shootAt(10);
        assertEquals(4, Host.at("enemyState", 0));
        assertEquals(70, CityDefense.gold);

        // A type 0 is 27 px wide: its right edge at 72 pays 50, at 73 it pays 75.
        Host.place(0, 45, 0, -1000);
        // Gold goes 70 + 50 = 120 for the kill at 45, then 120 + 75 = 195 for the kill at 46.
        shootAt(45);
        assertEquals(120, CityDefense.gold);
        Host.place(0, 46, 0, -1000);
        shootAt(46);
        assertEquals(195, CityDefense.gold);
    }

    @Test
    public void eachLevelSpawnsOnlyItsTypesAtItsInterval() throws Exception {
        int[][] types = {{0, 2, 3, 4}, {1, 4, 5}, {1, 2, 3, 4, 5}};
        int[][] interval = {{2000, 2400}, {1800, 2400}, {1600, 2400}};
        // spawnEnemy is private, so it is called by reflection, 400 times per level, with no
        // frames in between.
        Method spawn = CityDefense.class.getDeclaredMethod("spawnEnemy");
        spawn.setAccessible(true);
        for (int level = 1; level <= 3; level++) {
            play(level);
            TreeSet<Integer> seen = new TreeSet<Integer>();
            int min = Integer.MAX_VALUE, max = 0;
            Host.set(CityDefense.class, "elapsedTime", Integer.valueOf(0));
            Host.set(CityDefense.class, "nextSpawnTime", Integer.valueOf(0));
            for (int i = 0; i < 400; i++) {
                // Slot 0 is emptied each round so the new enemy's type can be read from it;
                // elapsedTime then jumps to the new nextSpawnTime, so every call finds its spawn
                // due.
                Host.put("enemyActive", 0, Boolean.FALSE);
                int before = field("nextSpawnTime");
                spawn.invoke(null);
                // The step from the old to the new nextSpawnTime is the interval; its extremes
                // must fall inside the level's pair, such as 2000 to 2400 on level 1.
                int step = field("nextSpawnTime") - before;
                min = Math.min(min, step);
                max = Math.max(max, step);
                seen.add((Integer) Host.at("enemyType", 0));
                Host.set(CityDefense.class, "elapsedTime", Integer.valueOf(field("nextSpawnTime")));
            }
            // The 400 draws must show every listed type and no other, checked by the set's size
            // and membership.
            assertEquals("level " + level, types[level - 1].length, seen.size());
            for (int type : types[level - 1]) {
                assertTrue("level " + level + " type " + type, seen.contains(type));
            }
            assertTrue(min >= interval[level - 1][0] && max <= interval[level - 1][1]);
        }
    }

    @Test
    public void theAimMarkerSpeedsUpReversesAndBouncesAtBothEnds() throws Exception {
        play(1);
        assertEquals(0, field("aimX"));
        // Two frames move the marker from 0 to 6; after RIGHT a single frame adds 6 more, and 19
        // frames later it has turned at the right end, at 123 with velocity -1.
        Host.frames(2);
        assertEquals(6, field("aimX"));
        Host.keys(Host.RIGHT);
        Host.frames(1);
        assertEquals(12, field("aimX"));
        Host.frames(19);
        assertEquals(123, field("aimX"));
        assertEquals(-1, field("aimVelocity"));
        // RIGHT and LEFT each reverse the velocity: -1 to 1 and back to -1.
        Host.keys(Host.RIGHT);
        assertEquals(1, field("aimVelocity"));
        Host.keys(Host.LEFT);
        assertEquals(-1, field("aimVelocity"));
        // Key 52 and one frame move the marker from 123 to 117; 20 frames later it has turned at 0
        // with velocity 1.
        Host.keys(52);
        Host.frames(1);
        assertEquals(117, field("aimX"));
        Host.frames(20);
        assertEquals(0, field("aimX"));
        assertEquals(1, field("aimVelocity"));
    }

    @Test
    public void anAttackCostsTheCastleItsDamageButNoneDuringArrowRainOrTheCatapult() throws Exception {
        play(1);
        // An enemy at 118 in state 3 with timer 6 strikes on the next frame, taking 3 from the
        // castle's 415.
        Host.place(0, 118, 3, 6);
        Host.frames(1);
        assertEquals(415 - 3, field("castleHealth"));

        // Slot 2, the catapult: the game stands still until the castle is healed.
        Host.set(CityDefense.class, "castleHealth", Integer.valueOf(200));
        Host.keys(Host.STAR);
        // The catapult in slot 2 is fired with the same striking enemy placed; every frame until
        // the charge ends must leave 200.
        Host.place(0, 118, 3, 6);
        Host.keys(Host.POUND);
        while (field("catapultCharge") != -1) {
            assertEquals(200, field("castleHealth"));
            Host.frames(1);
        }
        // Healed to 415, then the held attack lands in the same frame.
        assertEquals(415 - 3, field("castleHealth"));

        // Slot 1, arrow rain: an attack before its first volley lands does no damage.
        while (field("selectedSlot") != 1) {
            Host.keys(Host.STAR);
        }
        Host.keys(Host.POUND);
        // Waits until attackPhase reaches 0 before placing the striker; the attack on that frame
        // resets its timer to 0 while the castle keeps 412.
        while (field("attackPhase") != 0) {
            Host.frames(1);
        }
        Host.place(0, 118, 3, 6);
        Host.frames(1);
        assertEquals(0, Host.at("enemyTimer", 0));
        assertEquals(415 - 3, field("castleHealth"));
    }

    @Test
    public void theShopCapsUpgradesPerLevelAndSellsEachMissingSpecialOnceAtItsPrice() throws Exception {
        play(2);
        Host.set(CityDefense.class, "elapsedTime", Integer.valueOf(63000));
        // Setting elapsedTime to 63000 and running one frame ends level 2 in the shop, sceneState
        // 5.
        Host.frames(1);
        assertEquals(5, CityDefense.sceneState);
        while (field("shopRow") != 0) {
            Host.keys(Host.UP);
        }
        // 1707 gold is one short of the 1708 the second upgrade costs, so FIRE changes nothing;
        // with 10000, two presses buy one upgrade, to 9, and charge 1708 once.
        CityDefense.gold = 1707;
        Host.keys(Host.FIRE);
        assertEquals(8, field("upgradeLevel"));
        CityDefense.gold = 10000;
        Host.keys(Host.FIRE, Host.FIRE);
        assertEquals(9, field("upgradeLevel"));
        assertEquals(10000 - 1708, CityDefense.gold);

        int[] prices = {350, 630, 280, 350, 420, 560};
        boolean[] owned = {false, true, true, false, false, false};
        for (int slot = 0; slot < 6; slot++) {
            // Slot s sits in row 1 + s / 3 and column s % 3: slot 4 is row 2, column 1.
            while (field("shopRow") != 1 + slot / 3) {
                Host.keys(Host.DOWN);
            }
            while (field("shopColumn") != slot % 3) {
                Host.keys(Host.RIGHT);
            }
            int gold = CityDefense.gold;
            // Two presses per slot: an owned slot charges nothing, any other charges its price
            // once, and every slot ends ready.
            Host.keys(Host.FIRE, Host.FIRE);
            assertEquals("slot " + slot, owned[slot] ? gold : gold - prices[slot], CityDefense.gold);
            assertEquals(Boolean.TRUE, Host.at("unitReady", slot));
        }
    }

    @Test
    public void highScoresRankByLevelThenGoldWithTiesBelowAndLoadBackFromTheirRecords() throws Exception {
        Host.menu();
        int[] scores = {1000, 900, 800, 700, 600};
        int[] levels = {3, 2, 2, 1, 1};
        System.arraycopy(scores, 0, GameResources.highScores, 0, 5);
        System.arraycopy(levels, 0, GameResources.highScoreLevels, 0, 5);
        int[][] runs = {{2, 100}, {2, 800}, {1, 650}, {1, 600}, {3, 0}};
        for (int[] run : runs) {
            CityDefense.currentLevel = run[0];
            CityDefense.gold = run[1];
            // Ranks by level, then gold, below equal entries. (2, 100) goes in under 800 on level
            // 2; (2, 800) goes below the existing 800 and pushes 700 out. (1, 650) and (1, 600)
            // rank below every level 2 entry and fall off; (3, 0) goes second, under 1000.
            GameResources.saveScores();
        }
        assertArrayEquals(new int[] {1000, 0, 900, 800, 800}, GameResources.highScores);
        assertArrayEquals(new int[] {3, 3, 2, 2, 2}, GameResources.highScoreLevels);

        RecordStore store = RecordStore.openRecordStore("CastleSaveData", false);
        // Records 11, 12 and 13 hold music, vibration and maxLevel as text; each length passed is
        // the string's byte count.
        store.setRecord(11, "false".getBytes(), 0, 5);
        store.setRecord(12, "true".getBytes(), 0, 4);
        store.setRecord(13, "2".getBytes(), 0, 1);
        store.closeRecordStore();
        // Clearing score 0 and loading again proves the table comes back from the saved records.
        GameResources.highScores[0] = 0;
        GameResources.loadSaveData();
        assertArrayEquals(new int[] {1000, 0, 900, 800, 800}, GameResources.highScores);
        assertArrayEquals(new int[] {3, 3, 2, 2, 2}, GameResources.highScoreLevels);
        assertEquals(false, GameResources.musicOn);
        assertEquals(true, GameResources.vibrationOn);
        assertEquals(2, GameResources.maxLevel);
    }

    private static int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            // Sums the font's width for each single character, giving the line widths the wrap
            // cases below use.
            w += GameResources.defaultFont.stringWidth(text.substring(i, i + 1));
        }
        return w;
    }

    private static int[] wrap(String text, int width) {
        Vector lines = GameResources.wrapText(text, width);
        int[] starts = new int[lines.size()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = ((Integer) lines.elementAt(i)).intValue();
        }
        return starts;
    }

    @Test
    public void textWrapsAtNewlinesMovesWholeWordsDownAndSplitsWordsWiderThanTheLine() throws Exception {
        Host.start();
        // The newline starts the second line at its own index, 2, and the final 5 is the end
        // entry.
        assertArrayEquals(new int[] {0, 2, 5}, wrap("ab\ncd", 1000));
        // A line as wide as 'aaaa aa' can't hold the second word, so it moves whole to index 5.
        assertArrayEquals(new int[] {0, 5, 9}, wrap("aaaa aaaa", width("aaaa aa")));
        // A word wider than the line is split: 'a ' fills line one, and the eight a's break into
        // two lines of four, at 2 and 6.
        assertArrayEquals(new int[] {0, 2, 6, 10}, wrap("a aaaaaaaa", width("aaaa")));
        // Empty text gives one empty line, start and end both 0.
        assertArrayEquals(new int[] {0, 0}, wrap("", 10));
    }

    @Test
    public void poundStartsOnlyTheTripleShotWhileAnotherSpecialRunsAndNothingDuringTheBanner() throws Exception {
        play(1);
        // While arrow rain's attackPhase is still -100, POUND on slot 0 starts the triple shot at
        // state 0 instead of -26.
        Host.keys(Host.POUND);
        assertEquals(-100, field("attackPhase"));
        Host.keys(Host.STAR, Host.STAR, Host.STAR, Host.STAR);
        assertEquals(0, field("selectedSlot"));
        Host.keys(Host.POUND);
        assertEquals(0, field("tripleShotState"));
        while (field("attackPhase") != 0) {
            Host.frames(1);
        }
        Host.keys(Host.STAR);
        assertEquals(2, field("selectedSlot"));
        // Once attackPhase is 0, POUND on slot 2 leaves the catapult at -1, while on slot 0 it
        // starts the triple shot at -26.
        Host.keys(Host.POUND);
        assertEquals(-1, field("catapultCharge"));
        Host.keys(Host.STAR, Host.STAR, Host.STAR, Host.STAR);
        assertEquals(0, field("selectedSlot"));
        Host.keys(Host.POUND);
        assertEquals(-26, field("tripleShotState"));

        // The rollers as the last ready special leave a slot that the HUD draws once they end.
        play(1);
        // Only slot 5 is ready and selected; the rollers run to -1 before the paint.
        Host.set(CityDefense.class, "unitReady", new boolean[] {false, false, false, false, false, true});
        Host.set(CityDefense.class, "selectedSlot", Integer.valueOf(5));
        Host.keys(Host.POUND);
        while (field("rollerFrame") != -1) {
            Host.frames(1);
        }
        Host.paint();
    }
}
