package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import main.cMIDlet;

/** Right soft in defence opens the upgrade screen in info mode; right soft returns. */
public class TowerGuideTest {
    /** Level 101 (unlocked here), one crop planted, the waves started: defence with the tower list. */
    static void toDefence() {
        Phone.toTitle();
        Phone.toChallengeMenu();
        // Level 101 is index 1. It is unlocked by hand before toLevel opens it.
        GameState.levelUnlocked[1] = true;
        Phone.toLevel(1);
        Phone.waitFor("the seed bar", () -> GameScreen.plantingStep == 1, 10000);
        // Down, fire, fire plant one crop, and left soft then starts the waves.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.SOFT_L);
        // Both flags are needed. levelPhase 1 with defenceStep 1 means the tower list is up.
        Phone.waitFor("defence", () -> GameScreen.levelPhase == 1 && GameScreen.defenceStep == 1, 20000);
    }

    @Test
    public void rightSoftOpensTheGuideAndReturns() throws Exception {
        toDefence();
        // Gold is noted so that confirm in info mode can be shown to spend nothing.
        int gold = GameState.gold;
        Phone.press(Phone.SOFT_R);
        assertEquals(52, ActorRegistry.screen);
        assertEquals("info mode", 2, Phone.field(GameScreen.class, cMIDlet.gameScreen, "upgradeMode"));
        Phone.frames(2);
        // More than one colour in the name band means text was drawn there.
        assertTrue("the tower name shows, as on the upgrade screen", Phone.colours(0, 139, 240, 21) > 1);
        // info mode only shows the towers: confirm asks for no upgrade
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.field(GameScreen.class, cMIDlet.gameScreen, "upgradeMode"));
        assertEquals(gold, GameState.gold);
        Phone.press(Phone.SOFT_R);
        // Screen 7 with levelPhase still 1 means the game is back in the same defence phase.
        assertEquals(7, ActorRegistry.screen);
        assertEquals(1, GameScreen.levelPhase);
    }
}
