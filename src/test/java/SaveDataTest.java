/*
 * Checks the save record store end to end: after the host idles, the store holds 13 default
 * records, records edited directly are read back by GameResources.loadSaveData, and a store with
 * only five records is rebuilt with defaults on the next load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 16 in a JVM of its own, so the host's memory record store starts empty. */
public class SaveDataTest {

    @Test
    public void theFirstRunMakesTheStoreWithDefaultsAndTheNextRunReadsItBack() throws Exception {
        Host.idle();
        RecordStore store = RecordStore.openRecordStore("CastleSaveData", false);
        // The 13 values are five score and level pairs, then music, vibration and max level,
        // stored so that record ID i+1 holds defaults[i].
        String[] defaults = {"1000", "5", "900", "4", "800", "3", "700", "2", "600", "1", "true", "true", "1"};
        assertEquals(13, store.getNumRecords());
        for (int i = 0; i < 13; i++) {
            assertEquals(defaults[i], new String(store.getRecord(i + 1)));
        }
        // Records 1 and 2 are the first score and its level, so the first pair becomes 1234 at
        // level 3 while the other four pairs keep their defaults, matching the arrays asserted
        // after the load.
        store.setRecord(1, "1234".getBytes(), 0, 4);
        store.setRecord(2, "3".getBytes(), 0, 1);
        store.setRecord(11, "false".getBytes(), 0, 5);
        store.setRecord(12, "false".getBytes(), 0, 5);
        store.setRecord(13, "3".getBytes(), 0, 1);
        store.closeRecordStore();

        GameResources.loadSaveData();
        assertArrayEquals(new int[] {1234, 900, 800, 700, 600}, GameResources.highScores);
        assertArrayEquals(new int[] {3, 4, 3, 2, 1}, GameResources.highScoreLevels);
        assertEquals(false, GameResources.musicOn);
        assertEquals(false, GameResources.vibrationOn);
        assertEquals(3, GameResources.maxLevel);

        // A store that a first run left with fewer than 13 records is made again with defaults.
        RecordStore.deleteRecordStore("CastleSaveData");
        // Opening with true creates the store again, since the delete just removed it; five
        // records stand for a partly written store.
        store = RecordStore.openRecordStore("CastleSaveData", true);
        for (int i = 0; i < 5; i++) {
            store.addRecord(defaults[i].getBytes(), 0, defaults[i].length());
        }
        store.closeRecordStore();
        GameResources.loadSaveData();
        store = RecordStore.openRecordStore("CastleSaveData", false);
        // loadSaveData must have rebuilt all 13 records, and its fields take the default settings,
        // true and 1.
        assertEquals(13, store.getNumRecords());
        for (int i = 0; i < 13; i++) {
            assertEquals(defaults[i], new String(store.getRecord(i + 1)));
        }
        store.closeRecordStore();
        assertEquals(true, GameResources.musicOn);
        assertEquals(1, GameResources.maxLevel);
    }
}
