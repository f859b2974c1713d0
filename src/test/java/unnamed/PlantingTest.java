/*
 * Plays the first level's planting step with key presses and checks the game's static state after
 * each group of keys. A crop costs 20 gold. Three crops take the starting 300 to 240, and digging
 * up cell 0 returns 20. A purse of 19 is refused with a message. After a refill to 300, two more
 * crops make four and leave 260, which is enough to start the wave.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** On the first level: seed text, planting for gold, short gold, digging up, 4 crops to start. */
public class PlantingTest {
    /**
     * Reads a static field by name, passing null as the instance.
     */
    static Object get(Class<?> c, String name) {
        return Phone.field(c, null, name);
    }

    static Actor cell(int i) {
        return ActorRegistry.actors[i];
    }

    @Test
    public void plantDigAndStartWithFourCrops() throws Exception {
        toTitle();
        toChallengeMenu();
        toLevel(0);
        // Closes story dialogs in up to ten rounds, until the seed list shows with no dialog over
        // it.
        for (int i = 0; i < 10 && (GameScreen.plantingStep != 1 || ActorRegistry.storyActive); i++) {
            closeDialogs();
            frames(10);
        }
        assertEquals(1, GameScreen.plantingStep);
        press(DOWN, DOWN); // the second seed is locked
        assertEquals(1, GameScreen.listCursor);
        assertEquals(Labels.seedInfo(0), get(TextRenderer.class, "text"));
        press(FIRE, FIRE, RIGHT, FIRE, RIGHT, FIRE); // three crops in cells 0..2
        assertEquals(240, GameState.gold);
        assertTrue(cell(2).flags[3]);
        assertEquals(0, cell(2).kind);
        assertEquals(3, GameState.seedCount);
        press(SOFT_L);
        assertEquals("no start with 3 crops", 2, GameScreen.plantingStep);

        press(SOFT_R, UP, FIRE, FIRE); // the dig entry, cell 0
        assertEquals(0, GameScreen.selectedSeed);
        assertEquals(260, GameState.gold);
        assertFalse(cell(0).flags[3]);
        // One gold short of a crop.
        GameState.gold = 19;
        press(SOFT_R, DOWN, FIRE, FIRE);
        assertTrue("gold is short", (Boolean) get(GameScreen.class, "messageShown"));
        assertEquals(19, GameState.gold);
        assertFalse(cell(0).flags[3]);
        for (int i = 0; i < 30 && (Boolean) get(GameScreen.class, "messageShown"); i++) {
            press(FIRE);
        }
        GameState.gold = 300;
        press(FIRE, RIGHT, RIGHT, RIGHT, FIRE, SOFT_L); // cells 0 and 3
        assertEquals(4, GameState.seedCount);
        assertEquals(260, GameState.gold);
        waitFor("the wave", () -> GameScreen.levelPhase == 1, 20000);
    }
}
