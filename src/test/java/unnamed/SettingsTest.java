package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import org.junit.Test;

/** Settings (title item 3): left soft toggles sound, shown on the screen; right soft returns. */
public class SettingsTest {
    @Test
    public void leftSoftTogglesSoundRightSoftReturns() {
        toTitle();
        press(DOWN, DOWN, FIRE);
        assertEquals(11, ActorRegistry.screen);
        int[] off = shot();
        press(SOFT_L);
        assertTrue(ActorRegistry.soundOn);
        assertFalse("the sound line changes", Arrays.equals(off, shot()));
        press(SOFT_L);
        assertFalse(ActorRegistry.soundOn);
        // Toggling twice must draw exactly the screen it started with.
        assertArrayEquals(off, shot());
        press(SOFT_R);
        assertEquals(5, ActorRegistry.screen);
        assertFalse(ActorRegistry.soundOn);
    }

    static int[] shot() {
        return shot(0, 0, 240, 320);
    }

    /** A part of the screen once two frames in a row draw it alike. */
    static int[] shot(int x, int y, int w, int h) {
        // Up to 10 frames; if no two in a row match, the last one read is returned.
        int[] a = null;
        for (int i = 0; i < 10; i++) {
            frames(1);
            int[] b = screen().getRGB(x, y, w, h, null, 0, w);
            // Two equal frames in a row mean any typing or animation there has settled.
            if (Arrays.equals(a, b)) {
                break;
            }
            a = b;
        }
        return a;
    }
}
