/*
 * Checks each pause-menu item during a level's defence: continue, the sound switch, help and its
 * return, and leaving to the title menu, which asks first and saves on yes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The pause menu of a level: continue, sound, help, back to the main menu (asks, saves). */
public class PauseMenuTest {
    /**
     * listRecordStores can give null when no store exists, so that case counts as not stored.
     */
    static boolean stored(String name) {
        String[] names = RecordStore.listRecordStores();
        return names != null && Arrays.asList(names).contains(name);
    }

    @Test
    public void continueSoundHelpAndBackToTitle() throws Exception {
        TowerGuideTest.toDefence();
        Phone.press(Phone.SOFT_L);
        assertEquals(9, ActorRegistry.screen);
        assertEquals(false, Phone.field(GameScreen.class, null, "gameLost"));
        Phone.press(Phone.FIRE);
        assertEquals("continue", 7, ActorRegistry.screen);

        // Item 2 switches sound, and the menu stays open, so a second fire switches it back.
        Phone.press(Phone.SOFT_L, Phone.DOWN, Phone.FIRE);
        assertTrue("sound turned on", ActorRegistry.soundOn);
        Phone.press(Phone.FIRE);
        assertFalse(ActorRegistry.soundOn);

        // Help opened from here returns to the pause menu, screen 9, not to the title menu.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("help", 11, ActorRegistry.screen);
        Phone.press(Phone.SOFT_R);
        assertEquals(9, ActorRegistry.screen);

        // Item 4 asks first, and the right soft key answers no.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.SOFT_R);
        assertEquals("no stays", 9, ActorRegistry.screen);
        // A "no" writes nothing.
        assertFalse(stored("gardengate1"));
        // Yes writes both stores: the game save and the level in progress.
        Phone.press(Phone.FIRE, Phone.SOFT_L);
        assertEquals("yes returns to the title", 5, ActorRegistry.screen);
        assertTrue(stored("garden1"));
        assertTrue("the level in progress is saved", stored("gardengate1"));
    }
}
