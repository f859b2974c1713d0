/*
 * Checks the more-games item: it warns first, cancel returns to the title menu, and confirm
 * requests the link and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import main.cMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** More games (item 2) warns first; cancel returns; confirm requests the link and ends. */
public class MoreGamesTest {
    @Test
    public void warnsCancelReturnsConfirmRequestsLinkAndEnds() {
        toTitle();
        // One down moves from item 1 to item 2.
        press(DOWN, FIRE);
        assertEquals(100, ActorRegistry.screen);
        press(SOFT_R);
        assertEquals(5, ActorRegistry.screen);
        assertNull(url);
        // Unlike exit, confirming here goes straight to screen 0 and the link, with no page
        // between.
        press(FIRE, SOFT_L);
        assertEquals(0, ActorRegistry.screen);
        assertEquals("http://games.example/gamecms/go/jpgd", url);
        waitFor("the loop to stop and the MIDlet to be destroyed",
                () -> !ExitTest.gameLoopRuns() && MIDletBridge.getCurrentMIDlet() != cMIDlet.instance, 10000);
    }
}
