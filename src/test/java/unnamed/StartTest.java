package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import main.cMIDlet;

/** The sound prompt, left soft turns sound on, the logo, loading, the title menu. */
public class StartTest {
    @Test
    public void soundPromptThenLogoLoadingAndTitle() throws Exception {
        Phone.start();
        Phone.frames(3);
        // Screen 8 is the sound prompt; left soft starts the logo (1), then loading (6), then the
        // title (5).
        assertEquals(8, ActorRegistry.screen);
        assertEquals(240, cMIDlet.gameView.getWidth());
        assertEquals(320, cMIDlet.gameView.getHeight());
        assertFalse(ActorRegistry.soundOn);
        Phone.press(Phone.SOFT_L);
        assertTrue(ActorRegistry.soundOn);
        assertEquals(1, ActorRegistry.screen);
        Phone.waitScreen(6, 20000);
        Phone.waitScreen(5, 20000);
        // what the loading steps leave behind: the UI sheet (step 70) and the hit digits (step 60)
        assertNotNull(ActorRegistry.musterSprite.image);
        assertNotNull(GameScreen.hitNumImages[2]);
        // A few more frames to show the title stays up and is drawn.
        Phone.frames(5);
        assertEquals(5, ActorRegistry.screen);
        assertTrue("the title menu is drawn", Phone.colours() > 1);
    }
}
