/*
 * Checks the exit path from the title menu: the exit item asks first, "no" goes back to the title
 * menu, "yes" shows the more-games page, and confirming that page requests a link and shuts the
 * MIDlet down.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import main.cMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit (item 6) asks; no returns; yes shows the more-games page, whose confirm ends the MIDlet. */
public class ExitTest {
    @Test
    public void noReturnsYesShowsMoreGamesThenConfirmEnds() {
        toTitle();
        // The selection starts on item 1 after toTitle, so one up reaches exit, item 6.
        press(UP, FIRE);
        assertEquals(100, ActorRegistry.screen);
        press(SOFT_R);
        assertEquals(5, ActorRegistry.screen);
        // The selection stays on exit, so fire asks again and the left soft key answers yes.
        press(FIRE, SOFT_L);
        assertEquals("the more-games page", 100, ActorRegistry.screen);
        // No link is requested until the page itself is confirmed.
        assertNull(url);
        press(SOFT_L);
        assertEquals(0, ActorRegistry.screen);
        assertEquals("http://games.example/gamecms/go/jpgd", url);
        waitFor("the loop to stop and the MIDlet to be destroyed",
                () -> !gameLoopRuns() && MIDletBridge.getCurrentMIDlet() != cMIDlet.instance, 10000);
    }

    /**
     * Looks through every live thread's stack for a frame of a method named runLoop, so a false
     * result means no thread is still inside the game loop.
     */
    static boolean gameLoopRuns() {
        return Thread.getAllStackTraces().values().stream().anyMatch(
                s -> Arrays.stream(s).anyMatch(e -> e.getMethodName().equals("runLoop")));
    }
}
