package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The challenge menu: level select (writing a missing save), upgrades, extreme mode. */
public class ChallengeMenuTest {
    static boolean messageShown() {
        return (Boolean) Phone.field(GameScreen.class, null, "messageShown");
    }

    @Test
    public void levelSelectUpgradesAndExtremeMode() throws Exception {
        toTitle();
        toChallengeMenu();
        // Expects no record stores at the start.
        assertNull(RecordStore.listRecordStores());
        // Gold is set before the first entry so that it goes into the new save.
        GameState.gold = 777;
        press(FIRE);
        waitScreen(51, 3000);
        assertArrayEquals(new String[] { "garden1" }, RecordStore.listRecordStores());
        press(SOFT_R);
        waitScreen(12, 3000);
        // A different gold value shows whether the existing save was overwritten.
        GameState.gold = 5000;
        press(FIRE); // a save exists now: it is kept
        waitScreen(51, 3000);
        GameState.loadSave(1);
        assertEquals(777, GameState.gold);

        press(SOFT_R, UP, FIRE); // up wraps to upgrades
        waitScreen(52, 3000);
        press(SOFT_R, UP); // back on item 2, up to extreme mode
        waitScreen(12, 3000);
        press(FIRE);
        assertTrue("a message while the eighth level is locked", messageShown());
        assertEquals(12, ActorRegistry.screen);
        // Capped at 30 presses so a message that never closes fails the test instead of hanging.
        for (int i = 0; i < 30 && messageShown(); i++) {
            press(FIRE);
        }
        assertFalse(messageShown());
        assertEquals(12, ActorRegistry.screen);
        // Extreme mode is gated by levelUnlocked[8]; its level is 100 + 8.
        GameState.levelUnlocked[8] = true;
        press(FIRE);
        assertEquals(108, ActorRegistry.currentLevel);
        waitScreen(7, 30000);
    }
}
