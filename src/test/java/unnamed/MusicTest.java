/*
 * Checks that the menu and level tracks play or stop as the sound setting is switched in the
 * settings screen and in the pause menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.media.Player;
import org.junit.Test;

/** The menu and level tracks start and stop with the sound setting (what the game asked for). */
public class MusicTest {
    @Test
    public void tracksFollowTheSoundSetting() {
        // start is called without toTitle, so the left soft key can answer the sound prompt with
        // sound on.
        start();
        frames(3);
        press(SOFT_L);
        waitScreen(5, 30000);
        assertPlaying("ui");
        // Item 3 is opened and the left soft key there switches sound off.
        press(DOWN, DOWN, FIRE, SOFT_L);
        assertFalse(ActorRegistry.soundOn);
        assertNull("sound off stops the music", player());
        press(SOFT_L);
        assertPlaying("ui");
        // The two ups take the selection back to item 1, so toChallengeMenu's fires start a new
        // game.
        press(SOFT_R, UP, UP);
        toChallengeMenu();
        GameState.levelUnlocked[1] = true;
        toLevel(1);
        assertPlaying("fight");
        waitFor("the seed list", () -> GameScreen.plantingStep == 1, 10000);
        // One crop is planted and the waves started, so the defence begins.
        press(DOWN, FIRE, FIRE, SOFT_L);
        waitFor("the defence", () -> GameScreen.levelPhase == 1, 20000);
        press(SOFT_L);
        assertEquals(9, ActorRegistry.screen);
        assertNull("the pause menu stops the music", player());
        // Down and fire switch sound in the pause menu, and the right soft key returns to the
        // level.
        press(DOWN, FIRE, SOFT_R);
        assertEquals(7, ActorRegistry.screen);
        assertFalse(ActorRegistry.soundOn);
        assertNull("sound off keeps the level silent", player());
        press(SOFT_L, DOWN, FIRE, SOFT_R);
        assertEquals(7, ActorRegistry.screen);
        assertPlaying("fight");
    }

    /**
     * Reads GameScreen's static sound player and then its player field, which is null while no
     * track plays.
     */
    static Player player() {
        return (Player) Phone.field(SoundPlayer.class, Phone.field(GameScreen.class, null, "soundPlayer"), "player");
    }

    /** Waits for the track asked for, looping, and its player started (loading MIDI may be slow). */
    static void assertPlaying(String track) {
        SoundPlayer sound = (SoundPlayer) Phone.field(GameScreen.class, null, "soundPlayer");
        // Polls rather than checking once, because starting the player can take time.
        waitFor(track, () -> track.equals(sound.requestedName) && sound.looping
                && player() != null && player().getState() == Player.STARTED, 10000);
    }
}
