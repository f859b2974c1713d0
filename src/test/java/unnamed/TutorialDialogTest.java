/*
 * Starts a new game from the title's save slot and picks the second helper. It then follows the
 * first level's three dialogs by dialogId: the introduction (1), the planting dialog (2) once the
 * seed bar is in, and the tower dialog (3) once the waves start. ActorRegistry.storyActive is set
 * while a dialog is open. Typing and paging are checked on the introduction through
 * TextRenderer.isDone.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * On level 100 the chosen helper's introduction opens at the start, types out, turns its
 * pages on confirm and closes after the last; then the planting and the tower dialogs.
 */
public class TutorialDialogTest {
    static Object dialogId() throws Exception {
        return Phone.field(GameScreen.class, null, "dialogId");
    }

    @Test
    public void introductionPlantingAndTowerDialogs() throws Exception {
        Phone.toTitle();
        // Save slot, the new game prompt, then yes, which leads to screen 50.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitScreen(50, 3000);
        Phone.press(Phone.RIGHT, Phone.FIRE); // the second helper
        Phone.waitScreen(12, 3000);
        Phone.toLevel(0);
        Phone.frames(2);
        assertTrue(ActorRegistry.storyActive);
        assertEquals("the second helper's introduction", 1, dialogId());
        assertFalse("the text types out", TextRenderer.isDone());
        Phone.press(Phone.FIRE);
        assertTrue("confirm shows the whole page", TextRenderer.isDone());
        Phone.press(Phone.FIRE);
        assertTrue("the next page", ActorRegistry.storyActive);
        assertFalse(TextRenderer.isDone());
        Phone.waitFor("the page typed", TextRenderer::isDone, 5000);
        Phone.press(Phone.FIRE);
        assertFalse("closed after the last page", ActorRegistry.storyActive);

        Phone.waitFor("the planting dialog", () -> ActorRegistry.storyActive, 5000);
        assertEquals(2, dialogId());
        assertEquals("the seed bar is in", 1, GameScreen.plantingStep);
        Phone.press(Phone.DOWN);
        // The open dialog takes the down key, so the list cursor stays at 0.
        assertEquals("the dialog holds the seed list", 0, GameScreen.listCursor);
        Phone.closeDialogs();
        assertFalse(ActorRegistry.storyActive);

        // Chooses the seed, then plants four crops one cell apart moving right, the least the
        // first level needs to start.
        Phone.press(Phone.DOWN, Phone.FIRE);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.FIRE, Phone.RIGHT);
        }
        Phone.press(Phone.SOFT_L);
        Phone.waitFor("the tower dialog", () -> ActorRegistry.storyActive, 20000);
        assertEquals(3, dialogId());
        assertEquals("the tower bar is in", 1, GameScreen.defenceStep);
        Phone.closeDialogs();
        assertFalse(ActorRegistry.storyActive);
    }
}
