package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import main.cMIDlet;

/**
 * The atom bomb tower. Key 0 opens the target cursor, arrows move it, fire launches; the missile
 * flies up and falls where the cursor was confirmed (bombTargetX, bombTargetY), bursts, and the
 * tower cools down while its missile is counted out.
 */
public class AtomBombTest {
    /** The live actor of the kind in the effect slots 18..27 with at least the state, or null. */
    static Actor find(int kind, int minState) {
        // The effect slots are 18 to 27 inclusive.
        for (int i = 18; i < 28; i++) {
            Actor a = ActorRegistry.actors[i];
            if (a != null && a.flags[3] && a.kind == kind && a.state >= minState) {
                return a;
            }
        }
        return null;
    }

    /** The right end of the tower's cooldown bar shows the full (light blue) fill. */
    static boolean barFull(Actor t) {
        // Positions are 8.8 fixed point, so >> 8 gives pixels, and subtracting the camera gives
        // screen coordinates. +15, +8 is the bar's right end.
        int x = (t.posX >> 8) - ActorRegistry.camX + 15, y = (t.posY >> 8) - ActorRegistry.camY + 8;
        // The alpha byte is masked off before comparing colours.
        return (Phone.screen().getRGB(x, y) & 0xFFFFFF) == 0x57C8F3;
    }

    @Test
    public void targetLaunchFallBurstAndCooldown() {
        TowerGuideTest.toDefence();
        for (int i = 2; i <= 6; i++) {
            GameState.towerUnlocked[i] = true;
        }
        GameState.towerLevels[6] = 20; // a cooldown of 136 frames instead of 250
        // tower list index 6 (kind 10), then the second tower cell
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        Actor tower = ActorRegistry.actors[29];
        assertTrue(tower.flags[3]);
        assertEquals(10, tower.kind);
        // The starting 200 coins less the tower's 150.
        assertEquals(200 - 150, GameState.leafCoins);
        // One missile is ready before targeting starts.
        assertEquals(1, GameScreen.missileCount);

        // 48 is the key code of the '0' key.
        Phone.press(48);
        Actor cursor = find(20, 0);
        assertNotNull("key 0 opens the target cursor", cursor);
        // Opening the cursor takes the missile at once.
        assertEquals(0, GameScreen.missileCount);
        ScrollTogetherTest.hold(Phone.LEFT, 4);
        ScrollTogetherTest.hold(Phone.UP, 2);
        int x = cursor.posX >> 8, y = cursor.posY >> 8;
        assertTrue("the arrows moved the cursor", x < tower.posX >> 8 && y < tower.posY >> 8);
        // The camera follows the cursor while aiming.
        assertEquals("the camera aims at the cursor", y, SpriteWorld.cameraTargetY);
        Phone.press(Phone.FIRE);
        // Confirming removes the cursor; the target is what it left behind.
        assertFalse(cursor.flags[3]);
        assertEquals(x, cMIDlet.gameScreen.bombTargetX);
        assertEquals(y, cMIDlet.gameScreen.bombTargetY);

        Phone.waitFor("the cooldown", () -> tower.state == 2, 10000);
        assertEquals("the missile is out", 0, GameScreen.missileCount);
        // Two frames let the bar redraw before its pixel is read.
        Phone.frames(2);
        assertFalse("the cooldown bar empties", barFull(tower));
        // state 5 follows only once the missile has flown above the top of the map
        Phone.waitFor("the missile to come down", () -> find(10, 5) != null, 10000);
        Actor missile = find(10, 5);
        // The missile falls at the confirmed x.
        assertEquals(x, missile.posX >> 8);
        Phone.waitFor("the burst", () -> missile.state == 6, 10000);
        // Screen y grows downward, so the burst comes at or below the target row.
        assertTrue(missile.posY >> 8 >= y);
        Phone.waitFor("the burst to end", () -> !missile.flags[3], 10000);
        // The cooldown outlasts the burst.
        assertEquals("still cooling down", 2, tower.state);
        Phone.waitFor("the missile back", () -> GameScreen.missileCount == 1, 20000);
        Phone.frames(2);
        // State 0 is ready again once the missile is counted back in.
        assertEquals(0, tower.state);
        assertTrue(barFull(tower));
    }
}
