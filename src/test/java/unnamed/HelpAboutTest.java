/*
 * Checks the help and about text screens, which share screen 11, by comparing the picture before
 * and after each key.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;
import static unnamed.SettingsTest.shot;

import java.util.Arrays;
import org.junit.Test;

/** Help (item 4) and about (item 5): paged text turned by up/down; right soft returns. */
public class HelpAboutTest {
    @Test
    public void pagesTurnAndRightSoftReturns() {
        toTitle();
        // From item 1, three ups wrap round to help, item 4.
        press(UP, UP, UP, FIRE);
        assertEquals(11, ActorRegistry.screen);
        int[] first = shot();
        press(DOWN);
        int[] second = shot();
        assertFalse("down turns the help page", Arrays.equals(first, second));
        press(DOWN);
        // Help has two pages, so a second down leaves the picture unchanged.
        assertArrayEquals("the last page stays", second, shot());
        press(UP);
        assertArrayEquals("up turns back", first, shot());
        press(SOFT_R);
        assertEquals(5, ActorRegistry.screen);
        // Back on the title menu the selection is still on help, so one down reaches about.
        press(DOWN, FIRE);
        assertEquals(11, ActorRegistry.screen);
        int[] about = shot();
        // About must differ from both help pages.
        assertFalse(Arrays.equals(first, about) || Arrays.equals(second, about));
        press(DOWN);
        assertArrayEquals("about fits one page", about, shot());
        press(SOFT_R);
        assertEquals(5, ActorRegistry.screen);
    }
}
