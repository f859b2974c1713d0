package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import org.junit.Test;

/** Up/down move over the six title items and wrap; fire or left soft opens the item. */
public class TitleMenuTest {
    @Test
    public void upDownWrapAndFireOrLeftSoftOpen() {
        // From the title, item 1 is highlighted.
        toTitle();
        assertEquals(1, ActorRegistry.selectedIndex);
        int[] first = item();
        // Six downs walk items 2 to 6, and the sixth (i == 7) wraps back to item 1.
        for (int i = 2; i <= 7; i++) {
            press(DOWN);
            assertEquals(i == 7 ? 1 : i, ActorRegistry.selectedIndex);
            // The band matches the first shot only after the wrap. Every other item draws
            // differently.
            assertEquals("the highlighted item is drawn", i == 7, Arrays.equals(first, item()));
        }
        press(UP);
        assertEquals("up wraps from the first item to the last", 6, ActorRegistry.selectedIndex);
        // Three ups from item 6 reach item 3.
        press(UP, UP, UP);
        press(FIRE);
        assertEquals("fire opens item 3, the settings", 11, ActorRegistry.screen);
        press(SOFT_R);
        assertEquals(5, ActorRegistry.screen);
        // Two ups from item 3 reach item 1.
        press(UP, UP, SOFT_L);
        assertEquals("left soft opens item 1, the save slot", 18, ActorRegistry.screen);
    }

    /** The menu item band under the title picture. */
    static int[] item() {
        return SettingsTest.shot(66, 247, 108, 27);
    }
}
