package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Static game state shared by GameScreen and SpriteWorld: the current screen, the key words, the
 * script records with their actors, and the camera.
 */
public class ActorRegistry {

    /**
     * Starts null, so anything that draws through it needs it assigned first.
     */
    static Graphics graphics;
    // Screen 8 is the sound prompt the MIDlet starts on; 0 stops the frame loop.
    static int screen = 8;
    static int subState;
    static int selectedIndex;
    static int currentLevel;
    static boolean soundOn;
    static boolean storyActive;
    static boolean paused;
    static boolean pauseRequested;
    public static boolean started;

    // Key words: keysCurrent is set by the canvas, keysDirty marks releases within a frame.
    static int keysCurrent;
    static int keysPrevious;
    static int keysPressed;
    static int keysDirty;
    static int holdKeyMask;
    static int inputLockCount;
    static int frameCooldown;
    static long lastFrameTime;
    static int tick;
    static int phase;
    static int frame;

    // Script records of scriptUnit shorts each, and the actor bound to each record.
    static short[] script;
    /**
     * Record n starts at short n * scriptUnit, e.g. record 3 at short 33; changing the width moves
     * every record.
     */
    static int scriptUnit = 11;
    static Actor[] actors;
    static SpriteData[] animations;
    static SpriteData musterSprite = new SpriteData();

    // SpriteWorld's slot tables, the player actor and the camera.
    static int actorCount;
    static int[] slotOffsets;
    static int[][] slotBounds;
    static Actor[] pool;
    static short[] slotIds;
    static boolean[] inUse;
    /**
     * Created when the class loads, so these two exist before any level is set up.
     */
    static Actor player = new Actor();
    static int camX;
    static int camY;
    static boolean cameraMoved;
    static int shakeY;
    static int shakeX;
    static int shakeAmount;
}
