package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The title's save slot: new game without a save; load or delete with one. */
public class SaveSlotTest {
    static int popup() {
        return (Integer) Phone.field(GameScreen.class, null, "popupState");
    }

    /**
     * Sorted, so the text does not depend on the order the stores are listed in; null means no
     * store.
     */
    static String stores() {
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return "[]";
        }
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void newGameThenLoadThenDelete() throws Exception {
        toTitle();
        press(FIRE);
        waitScreen(18, 3000);
        assertFalse(GameState.saveExists[1]);
        press(FIRE);
        assertEquals("the new game prompt", 6, popup());
        press(FIRE);
        waitScreen(50, 3000);
        press(FIRE);
        waitScreen(12, 3000);
        press(FIRE); // level select writes the save
        waitScreen(51, 3000);
        assertEquals("[garden1]", stores());
        GameState.gold = 777;
        // saveGame writes gardengate1 as well, which the level select save does not.
        GameState.saveGame(1); // the gate store too, as a level does
        assertEquals("[garden1, gardengate1]", stores());
        press(SOFT_R, SOFT_R, SOFT_R);
        waitScreen(5, 3000);
        // Changed after saving, so only loading can bring back 777.
        GameState.gold = 4321;

        press(FIRE, FIRE); // slot, then load / delete
        assertEquals(5, popup());
        press(FIRE, FIRE); // load, then confirm
        waitScreen(51, 3000);
        assertEquals(777, GameState.gold);

        press(SOFT_R, SOFT_R, SOFT_R);
        waitScreen(5, 3000);
        // Delete and its confirm must remove both stores and mark the slot empty.
        press(FIRE, FIRE, RIGHT, FIRE); // slot, load / delete, delete
        assertEquals(3, popup());
        press(FIRE);
        assertEquals(0, popup());
        assertEquals("[]", stores());
        assertFalse(GameState.saveExists[1]);
    }
}
