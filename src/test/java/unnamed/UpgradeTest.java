/*
 * Browses the upgrade screen's tower columns and upgrades the tower in column 0, whose level is
 * kept in towerLevels[1], checking gold and level after each try. The upgrade helper answers yes,
 * records the first queued message and closes messages. The shared set therefore ends with one
 * distinct message for each outcome: too little gold, success and the cap.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import main.cMIDlet;

/** Browse the unlocked towers with their text; upgrade for gold (1000 reserve, cap 40). */
public class UpgradeTest {
    /**
     * Static, so it collects messages across every call to upgrade in the run.
     */
    static Set<String> messages = new HashSet<>();

    /** Yes to "upgrade?", notes the message it brings and closes it. */
    static void upgrade() throws Exception {
        press(FIRE, FIRE);
        messages.add(((String[]) Phone.field(GameScreen.class, null, "messageQueue"))[0]);
        for (int i = 0; i < 30 && (Boolean) Phone.field(GameScreen.class, null, "messageShown"); i++) {
            press(FIRE);
        }
    }

    @Test
    public void browseAndUpgrade() throws Exception {
        toTitle();
        toChallengeMenu();
        GameState.towerUnlocked[2] = true;
        press(UP, FIRE);
        waitScreen(52, 3000);
        // After two presses towerCol is 1, so the cursor stops before the locked column.
        press(RIGHT, RIGHT); // the third tower is locked
        assertEquals(1, Phone.field(GameScreen.class, cMIDlet.gameScreen, "towerCol"));
        frames(2);
        assertEquals(Labels.towerUpgradeInfo(1), Phone.field(TextRenderer.class, null, "text"));
        press(LEFT);
        assertEquals(0, Phone.field(GameScreen.class, cMIDlet.gameScreen, "towerCol"));

        GameState.gold = 1099; // cost 100 + the 1000 reserve, less one
        upgrade();
        assertEquals(1099, GameState.gold);
        assertEquals(1, GameState.towerLevels[1]);
        // Exactly cost plus reserve, so the upgrade goes through and leaves the 1000 reserve.
        GameState.gold = 1100;
        upgrade();
        assertEquals(1000, GameState.gold);
        assertEquals(2, GameState.towerLevels[1]);
        // At the cap of 40, even plenty of gold buys no upgrade.
        GameState.towerLevels[1] = 40;
        GameState.gold = 9000;
        upgrade();
        assertEquals(9000, GameState.gold);
        assertEquals(40, GameState.towerLevels[1]);
        assertEquals("three different messages", 3, messages.size());
        assertFalse(messages.contains(null));
        assertEquals(52, ActorRegistry.screen);
    }
}
