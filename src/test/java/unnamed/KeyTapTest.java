package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A key pressed and released between two frames is seen by the game exactly once. */
public class KeyTapTest {
    @Test
    public void aTapBetweenFramesMovesTheTitleMenuByOne() {
        Phone.toTitle();
        // The title menu starts on item 1.
        assertEquals(1, ActorRegistry.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals("seen", 2, ActorRegistry.selectedIndex);
        // Ten frames with no key down must not repeat the tap.
        Phone.frames(10);
        assertEquals("not repeated while no key is down", 2, ActorRegistry.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals("the next tap of the same key is seen too", 3, ActorRegistry.selectedIndex);
    }
}
