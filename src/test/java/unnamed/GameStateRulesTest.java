/*
 * Calls the money and save rules of GameState directly, without pressing keys, and uses the
 * emulator only because saves need its record stores.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The money and save rules, called directly. */
public class GameStateRulesTest {
    @Test
    public void shortMoneyIsKeptAndADugCropIsRefunded() {
        GameState.gold = 79;
        // This seed costs 80 gold, so with 79 the purchase fails and the gold stays as it was.
        assertFalse(GameState.buySeed(3));
        assertEquals(79, GameState.gold);
        GameState.gold = 80;
        assertTrue(GameState.buySeed(3));
        assertEquals(0, GameState.gold);
        // Refunding gives back the full 80 paid.
        GameState.refundSeed(3);
        assertEquals(80, GameState.gold);
        GameState.leafCoins = 59;
        // This tower costs 60 leaf coins, so the purchase fails with 59 and succeeds with 60,
        // leaving none.
        assertFalse(GameState.buyTower(6));
        assertEquals(59, GameState.leafCoins);
        GameState.leafCoins = 60;
        assertTrue(GameState.buyTower(6));
        assertEquals(0, GameState.leafCoins);
    }

    @Test
    public void saveRoundTripAndDelete() throws Exception {
        // The record stores belong to the emulator, so it must be running before writeSave.
        Phone.start();
        GameState.gold = 4321;
        GameState.levelUnlocked[5] = GameState.seedUnlocked[3] = GameState.towerUnlocked[4] = true;
        GameState.towerLevels[6] = 7;
        Calendar now = Calendar.getInstance();
        GameState.writeSave(1);
        // The cached flag and time are cleared so that hasSave has to read them back from the
        // store.
        GameState.saveExists[1] = false;
        GameState.saveMonths[1] = GameState.saveDays[1] = GameState.saveHours[1] = GameState.saveMinutes[1] = 0;
        assertTrue(GameState.hasSave(1));
        // Calendar counts months from zero, and the save stores them from one.
        assertEquals(now.get(Calendar.MONTH) + 1, GameState.saveMonths[1]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), GameState.saveDays[1]);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), GameState.saveHours[1]);
        assertEquals(now.get(Calendar.MINUTE), GameState.saveMinutes[1]);
        GameState.reset();
        GameState.loadSave(1);
        assertEquals(4321, GameState.gold);
        assertTrue(GameState.levelUnlocked[5] && GameState.seedUnlocked[3] && GameState.towerUnlocked[4]);
        // The neighbouring indices stay false after reset and load, so only the saved entries came
        // back.
        assertFalse(GameState.levelUnlocked[6] || GameState.seedUnlocked[4] || GameState.towerUnlocked[5]);
        assertEquals(7, GameState.towerLevels[6]);

        GameState.saveGame(1);
        RecordStore.deleteRecordStore("garden1");
        RecordStore.deleteRecordStore("gardengate1");
        assertFalse(GameState.hasSave(1));
        GameState.gold = 55;
        GameState.loadSave(1);
        // With both stores deleted, loading leaves gold at 55 and the tower level at the 7 loaded
        // earlier.
        assertEquals("a missing save changes nothing", 55, GameState.gold);
        assertEquals(7, GameState.towerLevels[6]);
    }
}
