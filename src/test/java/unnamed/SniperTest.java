package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The sniper tower (kind 8): it idles until a wave has animals out, then fires at them. */
public class SniperTest {
    @Test
    public void idleBeforeTheFirstAnimalThenFiring() {
        TowerGuideTest.toDefence();
        GameState.towerUnlocked[2] = GameState.towerUnlocked[3] = GameState.towerUnlocked[4] = true;
        // tower list index 4 (kind 8) on the first tower cell
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        Actor sniper = ActorRegistry.actors[28];
        assertEquals(8, sniper.kind);
        // No animal has spawned yet, so the sniper has no target.
        assertEquals(0, GameState.spawnedThisWave);
        // Several frames in a row must stay idle, not just the first.
        for (int i = 0; i < 4; i++) {
            Phone.frames(1);
            assertEquals("idle while no animal is out", 0, sniper.state);
        }
        Phone.waitFor("the sniper firing at the first animal", () -> sniper.state == 1, 20000);
        assertTrue(GameState.spawnedThisWave > 0);
    }
}
