/*
 * Unlocks level 1, enters it, and checks on its seed list that left soft is refused with no crop
 * but accepted after one, which leads into the wave.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** After the first level: no start without a crop; one crop is enough. */
public class PlantingLaterLevelTest {
    @Test
    public void oneCropStartsTheWave() {
        toTitle();
        toChallengeMenu();
        GameState.levelUnlocked[1] = true;
        toLevel(1);
        waitFor("the seed list", () -> GameScreen.plantingStep == 1, 10000);
        press(SOFT_L);
        assertEquals("no start without a crop", 1, GameScreen.plantingStep);
        // One crop planted, then left soft again.
        press(DOWN, FIRE, FIRE, SOFT_L);
        assertEquals(1, GameState.seedCount);
        waitFor("the wave", () -> GameScreen.levelPhase == 1, 20000);
    }
}
