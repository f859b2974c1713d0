package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/**
 * Confirm in level select fades out, loads the level's map, scripts and images, and runs
 * it (7); in defence left and right scroll the view. Every level's data: LevelDataTest.
 */
public class LevelStartTest {
    @Test
    public void unlockedLevelStartsAndTheViewScrollsInDefence() {
        toTitle();
        toChallengeMenu();
        GameState.levelUnlocked[1] = true;
        press(FIRE);
        waitScreen(51, 3000);
        press(DOWN, FIRE);
        // Screen 2 is the fade right after confirm; the level (7) follows once its data is loaded.
        assertEquals(2, ActorRegistry.screen);
        waitScreen(7, 20000);
        assertEquals(101, ActorRegistry.currentLevel);
        // The map is wider than the 240-pixel screen, which is what lets the defence view scroll
        // at all.
        assertTrue(Level.cols * Level.tileWidth > 240);
        assertEquals(5, ActorRegistry.actors[28].kind);
        assertEquals(19, ActorRegistry.actors[LevelLoader.lastTowerCell + 1].kind);
        assertNotNull(ActorRegistry.animations[12].image);
        frames(10);
        assertTrue("the level is drawn", colours() > 1);
        // a crop, the waves start and the view pans to the right end; left and right scroll it
        press(DOWN, FIRE, FIRE, SOFT_L);
        waitFor("defence", () -> GameScreen.levelPhase == 1 && GameScreen.defenceStep == 1, 10000);
        // Starting the waves pans the camera to its right limit, so the left presses below must
        // bring it under that.
        waitFor("right end", () -> ActorRegistry.camX == SpriteWorld.maxCameraX, 5000);
        for (int i = 0; i < 10; i++) {
            press(LEFT);
        }
        waitFor("scrolled left", () -> ActorRegistry.camX < SpriteWorld.maxCameraX, 5000);
        for (int i = 0; i < 10; i++) {
            press(RIGHT);
        }
        waitFor("scrolled right", () -> ActorRegistry.camX == SpriteWorld.maxCameraX, 5000);
    }
}
