package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/**
 * On level 101 with two crops: an animal takes a crop and runs off the left edge; when the
 * last crop is taken the level is lost (9); left soft retries (2, 7) and right soft goes back to
 * level select (51), both reloading the save.
 */
public class StealTest {
    static boolean gameLost() {
        return (Boolean) Phone.field(GameScreen.class, null, "gameLost");
    }

    @Test
    public void animalsTakeTheCropsAndTheLevelIsLost() throws Exception {
        toTitle();
        toChallengeMenu();
        GameState.levelUnlocked[1] = true; // saved (gold 300) on the way to level select
        toLevel(1);
        waitFor("seed list", () -> GameScreen.plantingStep == 1, 5000);
        press(DOWN, FIRE, FIRE, RIGHT, FIRE, SOFT_L);
        assertEquals(260, GameState.gold);
        waitFor("first animal", () -> GameState.spawnedThisWave == 1, 20000);
        Timers.timerValue = 45; // the second animal comes 35 frames behind the first, not 80
        Actor animal = ActorRegistry.actors[8];
        // State 6 is an animal carrying a crop; 50 seconds leaves room for the walk to the crops.
        waitFor("a crop taken", () -> animal.state == 6, 50000);
        frames(1);
        assertFalse(ActorRegistry.actors[0].flags[3]);
        assertEquals(1, GameState.seedsStolen);
        // One crop taken of two does not end the level; it still runs (7).
        assertEquals(7, ActorRegistry.screen);
        waitFor("off the left edge", () -> !animal.flags[3], 5000);
        frames(1);
        // The animal leaves by the left edge, so its posX is negative.
        assertTrue(animal.posX < 0);
        assertEquals(1, GameState.goneThisWave);
        waitScreen(9, 10000);
        assertTrue(gameLost());
        assertFalse(ActorRegistry.actors[1].flags[3]);
        press(SOFT_L);
        // Retry reloads the save: gold is 300 again, not the 260 left after planting.
        assertEquals(300, GameState.gold);
        waitScreen(7, 20000);
        waitFor("seed list", () -> GameScreen.plantingStep == 1, 5000);
        // Set to 0, so the 300 after going back can only come from reloading the save.
        GameState.gold = 0;
        // Loses the level at once instead of waiting for a second theft.
        GameScreen.showGameOver(); // lost again
        press(SOFT_R);
        assertEquals(51, ActorRegistry.screen);
        assertEquals(300, GameState.gold);
    }
}
