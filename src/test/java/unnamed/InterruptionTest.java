/*
 * Checks that the game pauses while another screen hides its canvas, and that the first key
 * pressed afterwards only ends the pause.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import main.cMIDlet;
import org.junit.Test;

/** Hiding the canvas pauses the game behind a banner; the next key only resumes it. */
public class InterruptionTest {
    @Test
    public void hiddenCanvasPausesAndAnyKeyResumes() {
        toTitle();
        Display display = Display.getDisplay(cMIDlet.instance);
        // Showing any other Displayable hides the game canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        waitFor("the pause", () -> ActorRegistry.paused, 5000);
        display.setCurrent(cMIDlet.gameView);
        waitFor("the canvas back", () -> display.getCurrent() == cMIDlet.gameView, 5000);
        int tick = ActorRegistry.tick;
        // Frames are still painted during the pause, but the logic tick must not move.
        frames(5);
        assertEquals("no screen logic runs while paused", tick, ActorRegistry.tick);
        // The mask drops the alpha byte, so only the colour is compared.
        assertEquals("the banner's underline", 0xFFFFFF, screen().getRGB(120, 160) & 0xFFFFFF);
        assertEquals("on black", 0, screen().getRGB(120, 40) & 0xFFFFFF);
        press(DOWN);
        assertFalse(ActorRegistry.paused);
        // The down key that resumes is used up by the resume, so the selection stays on 1 and only
        // the next down moves it.
        assertEquals("the resuming key is not taken as input", 1, ActorRegistry.selectedIndex);
        assertTrue(ActorRegistry.tick > tick);
        press(DOWN);
        assertEquals(2, ActorRegistry.selectedIndex);
        // The emulator's own pause call sets the game's paused flag as well.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue("the phone's pause call pauses the game too", ActorRegistry.paused);
    }
}
