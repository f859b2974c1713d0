/*
 * Checks helper choice, screen 50: left and right cycle the two helpers, and the helper chosen is
 * kept when the challenge menu opens.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Helper choice (50): left/right pick one of two helpers; confirm opens 12; right soft returns. */
public class HelperChoiceTest {
    @Test
    public void leftRightPickConfirmOpensChallengeMenuRightSoftReturns() {
        toTitle();
        // Three fires give a new game in the empty save slot, as toChallengeMenu does.
        press(FIRE, FIRE, FIRE);
        waitScreen(50, 5000);
        assertEquals(0, GameScreen.helperIndex);
        press(RIGHT);
        assertEquals(1, GameScreen.helperIndex);
        press(RIGHT);
        assertEquals("right wraps", 0, GameScreen.helperIndex);
        press(LEFT);
        assertEquals("left wraps", 1, GameScreen.helperIndex);
        press(SOFT_R);
        assertEquals(5, ActorRegistry.screen);
        press(FIRE, FIRE, FIRE);
        waitScreen(50, 5000);
        // Left from helper 0 wraps to 1, and confirming keeps it.
        press(LEFT, FIRE);
        assertEquals(12, ActorRegistry.screen);
        assertEquals(1, GameScreen.helperIndex);
    }
}
