/*
 * Plays one sound at a time through a single MMAPI Player. play stops and closes any previous
 * player, loads the named MIDI resource from /sound/, then realizes, prefetches and starts it.
 * playingName records what is actually running, so repeated requests for a sound that is still
 * playing are ignored. stop releases the player and clears that name.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

    private Player player;
    private String[] mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
    private String playingName;
    public boolean looping;
    public String requestedName;

    public SoundPlayer() {
        this.playingName = "";
        this.requestedName = "";
    }

    public final void load(String name, boolean loop, int mimeIdx) {
        try {
            InputStream is;
            if ((is = this.getClass().getResourceAsStream("/sound/" + name + ".mid")) != null) {
                this.player = Manager.createPlayer(is, this.mimeTypes[mimeIdx]);
                this.player.realize();
                if (loop) {
                    // A loop count of -1 repeats the sound indefinitely until it is stopped.
                    this.player.setLoopCount(-1);
                }
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void play(String name, boolean loop, int mimeIdx) {
        // Requesting the sound still playing is a no-op, so looping music is not restarted; one
        // that has reached its end is no longer started and plays again.
        if (this.playingName.equals(name) && this.player.getState() == Player.STARTED) {
            return;
        }
        this.stop();
        this.load(name, loop, 1);
        // The requested name and the loop flag are recorded even when loading failed and nothing
        // starts.
        this.requestedName = name;
        this.looping = loop;
        try {
            if (this.player != null) {
                this.player.realize();
                this.player.prefetch();
                this.player.start();
                this.playingName = name;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        try {
            // Exceptions are swallowed. If stop or close throws, the player field and playingName
            // are left unchanged.
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
                this.playingName = "";
                System.gc();
            }
        } catch (Exception ex) {
        }
    }
}
