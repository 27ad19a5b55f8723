/*
 * Plays the menu through to its exit and checks what is then saved in the CastleSaveData record
 * store. Music is switched off in settings and maxLevel set to 2 first, so records 11, 12 and 13
 * must read false, true and 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 15 in a JVM of its own, since it ends the MIDlet. */
public class ExitTest {

    @Test
    public void theLastMenuItemEndsTheLoopAndDestroyAppSavesTheSettings() throws Exception {
        Host.menu();
        Host.keys(Host.LEFT, Host.LEFT, Host.FIRE, Host.FIRE, Host.RIGHT_SOFT);
        assertFalse(GameResources.musicOn);
        GameResources.maxLevel = 2;
        Thread loop = Host.loop();
        // Six LEFTs move from item 0 to item 6, the last menu item, and FIRE there ends the loop.
        Host.keys(Host.LEFT, Host.LEFT, Host.LEFT, Host.LEFT, Host.LEFT, Host.LEFT, Host.FIRE);
        assertFalse(MainCanvas.running);
        loop.join(2000);
        assertFalse(loop.isAlive());

        RecordStore store = RecordStore.openRecordStore("CastleSaveData", false);
        assertEquals("false", new String(store.getRecord(11)));
        assertEquals("true", new String(store.getRecord(12)));
        assertEquals("2", new String(store.getRecord(13)));
        store.closeRecordStore();
    }
}
