/*
 * Starts the host loop and samples MenuScreen.state every 5 ms for up to six seconds, so states 1
 * and 2 must each be seen in order before the menu state 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 1, with the host's own loop running; Surefire gives this class a JVM of its own. */
public class StartTest {

    @Test
    public void hostStartsTwoLogosThenTheMenuWithItsMusic() throws Exception {
        Host.start();
        StringBuilder seen = new StringBuilder();
        long end = System.currentTimeMillis() + 6000;
        while (MenuScreen.state != 3 && System.currentTimeMillis() < end) {
            // Each state is appended only once, however many samples see it.
            if (seen.indexOf("" + MenuScreen.state) < 0) {
                seen.append(MenuScreen.state);
            }
            Thread.sleep(5);
        }
        assertEquals("12", seen.toString());
        assertEquals(3, MenuScreen.state);
        Host.idle();
        assertEquals(0, GameResources.currentMusic);
        assertNull(GameResources.logoAImage);
        assertNotNull(GameResources.titleImage);
        Host.paint();
    }
}
