package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Level select: down stops at the last unlocked level; confirm picks the one reached. */
public class LevelSelectTest {
    @Test
    public void onlyUnlockedLevelsCanBeReached() {
        toTitle();
        toChallengeMenu();
        GameState.levelUnlocked[1] = GameState.levelUnlocked[2] = GameState.levelUnlocked[3] = true;
        press(FIRE);
        waitScreen(51, 3000);
        press(DOWN, DOWN, DOWN, DOWN, DOWN); // the fourth down scrolls the three-row list
        // The list stops at the last unlocked level, so five downs over levels 0..3 leave index 3.
        assertEquals(3, GameScreen.scrollOffset + GameScreen.listCursor);
        press(FIRE);
        // Level index i runs as level 100 + i, so index 3 is level 103.
        assertEquals(103, ActorRegistry.currentLevel);
    }
}
