/*
 * Starts the phone and taps screen points, checking at the sound prompt and in the settings that
 * taps in the bottom corners work as the soft keys.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Taps in the bottom-left and bottom-right corners act as the left and right soft keys. */
public class TouchTest {
    @Test
    public void bottomCornersAreSoftKeys() {
        start();
        frames(3);
        touch(20, 310);
        assertTrue("bottom-left at the sound prompt turns sound on", ActorRegistry.soundOn);
        waitScreen(5, 30000);
        press(DOWN, DOWN, FIRE);
        assertEquals(11, ActorRegistry.screen);
        touch(20, 310);
        assertFalse("bottom-left in the settings toggles sound", ActorRegistry.soundOn);
        // A bottom-middle tap and a left tap 60 pixels higher both miss the corners.
        touch(120, 310);
        touch(20, 250);
        assertEquals("other taps do nothing", 11, ActorRegistry.screen);
        assertFalse(ActorRegistry.soundOn);
        touch(220, 310);
        assertEquals("bottom-right returns to the title", 5, ActorRegistry.screen);
    }
}
