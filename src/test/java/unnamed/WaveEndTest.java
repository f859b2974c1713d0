package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import main.cMIDlet;

/**
 * Each animal that dies (or escapes) counts in GameState.goneThisWave, and the wave ends when it
 * reaches 6: the next wave's countdown starts.
 */
public class WaveEndTest {
    @Test
    public void sixAnimalsGoneEndTheWave() throws Exception {
        TowerGuideTest.toDefence();
        GameState.towerLevels[1] = 40; // the first tower kills an animal with one shot
        // Down, fire, right, fire place the first tower, expected in actor slot 29 as kind 5.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(5, ActorRegistry.actors[29].kind);
        GameState.goneThisWave = 4; // as if four animals were already gone
        // One kill brings the count to 5, one short of the end. The wave stays 0 and no countdown
        // runs.
        Phone.waitFor("a kill", () -> GameState.goneThisWave == 5, 30000);
        assertEquals(0, GameState.waveIndex);
        assertEquals(false, Phone.field(GameScreen.class, cMIDlet.gameScreen, "waveIntro"));
        // The sixth animal gone ends the wave. The index moves to 1 and both counters reset to 0.
        Phone.waitFor("the wave to end", () -> GameState.waveIndex == 1, 30000);
        assertEquals(0, GameState.goneThisWave);
        assertEquals(0, GameState.spawnedThisWave);
        assertEquals("the next countdown", true, Phone.field(GameScreen.class, cMIDlet.gameScreen, "waveIntro"));
    }
}
