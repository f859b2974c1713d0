/*
 * Runs the whole game as a state machine stepped once per frame. runLoop asks for a repaint about
 * every 80 ms, and each repaint calls render, which works out the newly pressed keys and hands the
 * frame to one draw-and-update method chosen by ActorRegistry.screen. Screens change by assigning
 * ActorRegistry.screen. The order runs from the sound prompt (8) through the logo (1), loading
 * (6), title (5), the save, helper, challenge and level menus, then level start (2) and play (7).
 * Play moves through planting, defence and result phases kept in static step counters, using seed
 * cells in actor slots 0..7, enemies from slot 8, effects from slot 18 and tower cells from slot
 * 28. Cursors such as listCursor, scrollOffset, loadStep and subState are shared statics used by
 * several screens, so many hand-overs reset them first. A ten-slot message queue and a story
 * dialog runner can cover a screen, and while either is up many key handlers do nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.cMIDlet;

/**
 * Takes the shared static state from ActorRegistry: screen, subState, key masks, graphics, camera
 * and actors. It adds its own cursors, step counters and images, most of them static and so shared
 * by every instance.
 */
public final class GameScreen extends ActorRegistry implements Fonts {
    public static MenuState menuState = new MenuState();
    /**
     * One player for music and jingles. keyToMask replays its requestedName with its looping flag
     * after a pause, so the last request is what resumes.
     */
    private static SoundPlayer soundPlayer = new SoundPlayer();
    public static SpriteWorld world = new SpriteWorld();
    public static Dialog dialog = new Dialog();

    /**
     * Actor sprite sheets indexed by actor id. loadAnimations allocates 22 slots at load time, and
     * loadActorImages fills only the ids the level script names plus ids 5..11.
     */
    static Image[] actorImages;

    /**
     * Digit strip with 12 by 12 glyphs, passed to GraphicsUtil.drawNumber for gold, leaf coins,
     * missile count and result figures. It is loaded at the 30% loading step.
     */
    private Image moneyIcons;

    /**
     * Digit strips loaded at the 60% loading step. Index 0 draws tower levels in the upgrade
     * screen and tower costs in the tower bar, with 12 by 11 glyphs.
     */
    static Image[] hitNumImages = new Image[3];

    /**
     * Only slots 1, 3 and 4 are loaded. Slot 1 is the full-screen backdrop of the title, save and
     * loading screens. Slot 3 holds the title entries stacked 27 px apart, and slot 4 is drawn
     * twice beside them.
     */
    static Image[] splashImages = new Image[5];

    /**
     * Backdrop of the sound prompt and the exit screen. Loading step 0 frees it, openExitMenu
     * reloads it from another file, and going back from the exit screen to the title frees it
     * again.
     */
    private static Image boxImage;
    private static Image soundAskImage;
    private static Image actor5Image;
    private static Image listImage;

    private static Image levelUpBackground;

    /**
     * Save screen popup: 0 none, 5 load-or-delete choice, 2 confirm load, 3 confirm delete, 6
     * confirm new game. The title and the end of the logo reset it to 0.
     */
    private static int popupState;

    public static boolean stateChanged;

    /**
     * Has two uses. It is startGame's step counter, and it is the offset of the sliding seed and
     * tower bars, which grows by 6 a frame until it passes 46. startGame leaves it at 0, so the
     * first slide starts at x = -46.
     */
    private int loadStep;
    private static int tickCount = 0;
    /**
     * Upgrade screen mode. Mode 0 browses with upgrade text and is entered from the challenge
     * menu. Mode 1 is the yes/no upgrade dialog. Mode 2 is read-only tower info, opened from play
     * with the -7 key. Back returns to the screen the mode came from.
     */
    private int upgradeMode;
    /**
     * Highlighted column 0..2 of the three visible upgrade entries, with towerRow as the scroll.
     * The entry is towerRow + towerCol in Labels.towerNames, and 1 + that in the GameState tower
     * arrays. Index 0 of those arrays is tower bar entry 0, which removes a tower instead of
     * building one.
     */
    private int towerCol;
    private int towerRow;
    /**
     * Row cursor and scroll shared by three lists: the level list (3 rows, indexes 0..7), the
     * tower bar and the seed bar (4 rows, indexes 0..7 and 0..5). The chosen entry is scrollOffset
     * + listCursor, and code that moves between these lists resets both to 0.
     */
    static int listCursor = 0;
    static int scrollOffset = 0;

    /**
     * Challenge menu entry, 0..2, wrapping both ways: level list, level 108, upgrades.
     */
    private int menuIndex;
    /**
     * Helper choice, 0 or 1. It offsets the helper screen frames and the dialog portrait frame 109
     * + helperIndex, and it picks the first dialog id started on level 100.
     */
    static int helperIndex = 0;
    private int shopIndex;
    private String[] shopLabels;
    private int promoIndex;
    private String[] promoTitles;
    /**
     * True while messageQueue holds a message. addMessage sets it, and drawMessages clears it once
     * every slot is empty. Many screens test it and leave their own keys alone while a message is
     * up.
     */
    private static boolean messageShown = false;

    /**
     * Ten slots. drawMessages shows the lowest filled slot, and addMessage reuses the lowest free
     * slot first, so a new message can show before older ones still waiting.
     */
    private static String[] messageQueue = { null, null, null, null, null, null, null, null, null, null };
    /**
     * Save slot number passed to GameState and built into record store names. It starts at 1, and
     * the save screen's summary line also reads index 1.
     */
    private int saveSlot;
    private int soundPromptState;

    /**
     * Pause menu entries. Entry 1 is rewritten with the current sound state each frame before the
     * list is drawn.
     */
    private static String[] settingsLabels = { "\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
    /**
     * Set by showGameOver. It turns the pause screen into the retry-or-quit form and hides the
     * play soft keys. Level start and resetGame clear it.
     */
    private static boolean gameLost;
    /**
     * The pause menu is showing its yes/no question about leaving to the main menu.
     */
    private boolean confirmExit;
    private int loadProgress;
    /**
     * True from level start until resetToMenu. While it is set, the settings screen's back key
     * returns to the pause menu; otherwise it returns to the title.
     */
    private boolean inLevel;
    /**
     * Settings screen page: 2 sound toggle, 3 help, 4 about. The title sets it to selectedIndex -
     * 1 for entries 3..5, and the pause menu sets 3.
     */
    private byte settingsPage;
    /**
     * While true, updateBattle draws the 3-2-1 wave countdown and updateWaveSpawn spawns nothing.
     * It is set before each wave and cleared when the countdown ends.
     */
    private boolean waveIntro;
    /**
     * Actor slot that defence step 4 puts into state 1 once the camera stops moving.
     */
    int bombLauncher;
    int bombTargetX;
    int bombTargetY;
    /**
     * Tower bar frame ids for entries 0..7. Row 0 is used when the entry is highlighted in defence
     * step 1, row 1 otherwise.
     */
    private int[][] actorFrameIds;
    static int defenceStep = 0;
    /**
     * Tower bar index picked in defence step 1. 0 clears the cell under the cursor; any other
     * value builds actor kind selectedTower + 4, so 6 builds kind 10.
     */
    static int selectedTower = 0;
    /**
     * Blink state. drawHud flips it every fourth call while missiles show, and planting flips it
     * each time timer 3 expires to alternate the start label.
     */
    private boolean blinkOn;
    private int blinkTimer;
    /**
     * Number of kind 10 towers bought this level. drawHud shows the missile counter only while it
     * is above 0.
     */
    static int missileCount = 0;
    static int plantingStep = 0;
    /**
     * Seed bar index. 0 removes and refunds a planted cell; any other value plants actor kind
     * selectedSeed - 1.
     */
    static int selectedSeed = 0;
    /**
     * Cursor actor slot. Planting uses 0..7, the seed cells, which also index tileCoords. Defence
     * uses 28..LevelLoader.lastTowerCell. It is 0 between the two phases, and that is how defence
     * step 1 knows to move it to 28.
     */
    static int cursorTile = 0;
    /**
     * Screen x, y pairs for the eight seed cells; tile t uses entries 2t and 2t + 1. This gives a
     * two-column grid at x 51 and 80, with rows at y 163, 194, 225 and 256.
     */
    private final int[] tileCoords;
    /**
     * Play phase: 0 planting, 1 defence, 2 result.
     */
    static int levelPhase = 0;

    private static int[] towerSlots = { 0, 0, 0, 0 };

    /**
     * One image per soul type, indexed by soulData[i][1] and loaded in startGame step 3.
     */
    private Image[] soulImages;
    // Per soul: state, image index, x, y, target actor or direction, step x, step y or speed, value.
    static int[][] soulData = new int[80][8];
    private String moreGamesUrl;
    /**
     * Exit screen page: 0 asks to quit, 1 is the farewell that can open moreGamesUrl, 2 is the
     * warning before opening it.
     */
    private int exitState;
    private int pendingState;
    private int lastState;
    /**
     * Logo animation tick. It starts at -5, so the first picture holds for ten ticks (-5..4)
     * before the sequence runs, and the screen ends once it passes 40.
     */
    private int animStep;
    private int frameDelay;
    private Image logoMain;
    private Image logoSmall;
    private Image logoCorner;
    private Image logoBackground;
    private Image logoText1;
    private Image logoText2;
    private Image logoDown;
    private Image logoMiddle;
    private Image logoUp;
    /**
     * Only its length, 6, is read here; it wraps selectedIndex within 1..6 on the title.
     */
    private String[] mainMenuLabels;
    /**
     * Title arrow wobble counter, 0..11. splashFrame / 3 % 3 gives offsets 0, 1, 2, 0, each held
     * for three frames.
     */
    private int splashFrame;
    /**
     * The running story dialog's id, its current line and its lines from Labels.dialogs;
     * dialogLines is dropped when the dialog ends.
     */
    private static int dialogId;
    private static int dialogLine;
    private static String[] dialogLines;

    public GameScreen() {
        byte[] bs = { 1, 2, 3, 5, 5, 6, 7, 8 };
        this.upgradeMode = 0;
        this.towerCol = 0;
        this.towerRow = 0;
        this.menuIndex = 0;
        this.shopIndex = 0;
        this.shopLabels = new String[] { "\u5bf9\u6362\u6c34\u6676", "\u5bf9\u6362\u5143\u7d20", "\u5bf9\u6362\u7cbe\u534e" };
        this.promoIndex = 0;
        this.promoTitles = new String[] { "\u7cbe\u54c1\u6e38\u620f\u63a8\u8350", "\u300a\u5c11\u6797II\u300b", "\u300a\u60c5\u5251\u5929\u6daf\u300b" };
        this.saveSlot = 1;
        this.soundPromptState = 0;
        this.confirmExit = false;
        this.waveIntro = false;
        this.bombLauncher = 0;
        this.actorFrameIds = new int[][] { { 32, 44, 45, 46, 47, 48, 49, 50 }, { 38, 51, 52, 53, 54, 55, 56, 57 } };
        this.blinkOn = false;
        this.blinkTimer = 0;
        this.tileCoords = new int[] { 51, 163, 80, 163, 51, 194, 80, 194, 51, 225, 80, 225, 51, 256, 80, 256 };
        this.soulImages = new Image[5];
        this.moreGamesUrl = "http://games.example/gamecms/go/jpgd";
        this.exitState = 0;
        this.pendingState = 0;
        this.lastState = 0;
        this.animStep = -5;
        this.frameDelay = 0;
        this.mainMenuLabels = new String[] { "\u5f00\u59cb\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" };
        this.splashFrame = 0;
        // render asks MenuState.update every frame, so MenuState is set up before the first frame.
        MenuState.init();
        // The looping ui track starts before the sound prompt asks; choosing off there stops it.
        GameScreen.soundPlayer.play("ui", true, 1);
    }

    /**
     * Loads the sheet of each actor id named in the level script, skipping ids already loaded, so
     * sheets from earlier levels stay in actorImages.
     */
    private static void loadActorImages() {
        // Records are scriptUnit shorts apart, and only the first short of each is read as an id.
        for (int i = 0; i < ActorRegistry.script.length; i += ActorRegistry.scriptUnit) {
            short actorId = ActorRegistry.script[i];
            // Ids 13 and 14 load together: seeing either loads both sheets, then the record is
            // handled as id 12, so that sheet is loaded too.
            if (actorId == 13 || actorId == 14) {
                actorId = 12;
                GameScreen.actorImages[13] = ImageLoader.load("/m_s_image/Actor13.png");
                GameScreen.actorImages[14] = ImageLoader.load("/m_s_image/Actor14.png");
            }
            if (GameScreen.actorImages[actorId] == null) {
                GameScreen.actorImages[actorId] = ImageLoader.load("/m_s_image/Actor" + actorId + ".png");
            }
        }
        // Ids 5..11 are loaded for every level, whatever the script names.
        for (int i = 5; i < 12; ++i) {
            if (GameScreen.actorImages[i] == null) {
                GameScreen.actorImages[i] = ImageLoader.load("/m_s_image/Actor" + i + ".png");
            }
        }
    }

    public final void runLoop() {
        // Screen 8 is the sound prompt, so its two images and the backdrop used later by the
        // loading screen are loaded before the first frame.
        if (ActorRegistry.screen == 8) {
            try {
                GameScreen.boxImage = Image.createImage("/box.png");
                GameScreen.soundAskImage = Image.createImage("/sound_ask.png");
                GameScreen.splashImages[1] = ImageLoader.load("/UI/splash1.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the exit screen sets screen 0. That ends the loop, stops the sound and destroys the
        // MIDlet.
        while (ActorRegistry.screen != 0) {
            Thread.yield();
            // ActorRegistry.frameCooldown counts down by one per frame and stops at 0.
            if (ActorRegistry.frameCooldown > 0) {
                --ActorRegistry.frameCooldown;
            }
            lastFrameTime = System.currentTimeMillis();
            // repaint queues a paint, and serviceRepaints blocks until paint, and so render, has
            // run. Each frame's logic therefore finishes before the wait below starts timing.
            cMIDlet.gameView.repaint();
            cMIDlet.gameView.serviceRepaints();
            cMIDlet.gameView.serviceRepaints();
            // Wait out the rest of the 80 ms frame.
            while (true) {
                Thread.yield();
                // If a frame took 30 ms, the loop yields for about 50 ms more, which caps the game
                // at 12.5 frames per second.
                long elapsed = System.currentTimeMillis() - lastFrameTime;
                // A negative elapsed time, for example after a clock change, ends the wait at once
                // instead of spinning.
                if (elapsed >= 80L || elapsed < 0L) {
                    break;
                }
            }
        }
        GameScreen.soundPlayer.stop();
        cMIDlet.instance.destroyApp(true);
    }

    public final void render(final Graphics graphics) {
        // keysPressed keeps only the keys that went down since the last frame. For example,
        // previous 0x404 (up held) and current 0x4424 give ~0x404 & 0x4424 = 0x4020, so only the
        // new confirm press counts. keysPrevious then holds this frame's keys, which the
        // is*Pressed(false) helpers read as held keys.
        ActorRegistry.keysPressed = ~ActorRegistry.keysPrevious & ActorRegistry.keysCurrent;
        ActorRegistry.keysPrevious = ActorRegistry.keysCurrent;
        ActorRegistry.graphics = graphics;
        GraphicsUtil.fillArea(graphics, 0, 0, 240, 320);
        try {
            // While paused, only the pause notice is drawn and no screen logic runs; keyToMask
            // ends the pause on the next key.
            if (ActorRegistry.paused) {
                GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
                final int textWidth = Fonts.font.stringWidth("\u6309\u4efb\u610f\u952e\u7ee7\u7eed") + 40;
                // Centres the divider at (240 - textWidth) >> 1; >> binds after the subtraction.
                final int lineX = 240 - textWidth >> 1;
                ActorRegistry.graphics.setColor(16777215);
                ActorRegistry.graphics.drawLine(lineX, 160, lineX + textWidth, 160);
                TextRenderer.drawText(ActorRegistry.graphics, "\u6e38\u620f\u6682\u505c", -1, 160 - Fonts.fontHeight - 2, 16777215, 12189714, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(ActorRegistry.graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", -1, 162, 16777215, 12189714, Graphics.TOP | Graphics.LEFT);
                // Each normal exit from render runs the same cleanup. A nonzero keysDirty clears
                // keysCurrent, so the next frame starts with no keys held; then keysDirty resets
                // and graphics is released until the next paint.
                if (ActorRegistry.keysDirty != 0) {
                    ActorRegistry.keysCurrent = 0;
                }
                ActorRegistry.keysDirty = 0;
                ActorRegistry.graphics = null;
                return;
            }
            // When MenuState.update returns true it takes the frame, and no screen below is drawn
            // or updated.
            if (MenuState.update()) {
                if (ActorRegistry.keysDirty != 0) {
                    ActorRegistry.keysCurrent = 0;
                }
                ActorRegistry.keysDirty = 0;
                ActorRegistry.graphics = null;
                return;
            }
            // One handler per screen id, each drawing and reading keys in the same call. Ids not
            // listed show only the cleared frame.
            switch (ActorRegistry.screen) {
                case 1: {
                    ActorRegistry.graphics.setColor(0);
                    ActorRegistry.graphics.fillRect(0, 0, 240, 320);
                    // Ticks below 5 show the main logo and its two texts at y 131, dropping to
                    // 133, 143 and 146 on ticks 2..4. Tick 5 shows the background alone.
                    int logoY = 131;
                    GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoBackground, 0, 0);
                    if (this.animStep < 5) {
                        if (this.animStep == 2) {
                            logoY = 133;
                        }
                        else if (this.animStep == 3) {
                            logoY = 143;
                        }
                        else if (this.animStep == 4) {
                            logoY = 146;
                        }
                        GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 44, logoY);
                        GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoText1, 97, logoY + 7);
                        GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoText2, 148, logoY + 7);
                    }
                    else if (this.animStep > 5) {
                        // Ticks 6 and 10 show only the down piece. Ticks 9 and 40 fall through
                        // every branch and show just the background.
                        if (this.animStep != 6 && this.animStep != 10) {
                            if (this.animStep == 7) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 95, 122);
                            }
                            else if (this.animStep == 8) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 95, 123);
                            }
                            else if (this.animStep == 11) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 95, 122);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 96, 123);
                            }
                            else if (this.animStep == 12) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 95, 122);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 147, 123);
                            }
                            else if (this.animStep == 13) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 43, 123);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 147, 123);
                            }
                            else if (this.animStep == 14) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 43, 122);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 95, 123);
                            }
                            else if (this.animStep == 15) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 43, 123);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 95, 122);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 147, 123);
                            }
                            else if (this.animStep == 16) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 95, 123);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 147, 122);
                            }
                            else if (this.animStep == 17) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 43, 123);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 147, 123);
                            }
                            else if (this.animStep == 18) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 43, 122);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 95, 123);
                            }
                            else if (this.animStep == 19) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 43, 123);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 141);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 147, 123);
                            }
                            else if (this.animStep == 20) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 138);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 147, 122);
                            }
                            else if (this.animStep == 21) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 43, 123);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 134);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 147, 123);
                            }
                            else if (this.animStep == 22) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 43, 122);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                            }
                            else if (this.animStep == 23) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 43, 123);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 147, 123);
                            }
                            else if (this.animStep == 24) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 129);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 147, 122);
                            }
                            else if (this.animStep == 25) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 146);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 147, 123);
                            }
                            else if (this.animStep == 26) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 143);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                            }
                            else if (this.animStep == 27) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 133);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 147, 123);
                            }
                            else if (this.animStep == 28) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMiddle, 147, 122);
                            }
                            else if (this.animStep == 29) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 127);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoUp, 147, 123);
                            }
                            else if (this.animStep == 30) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 129);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                            }
                            else if (this.animStep == 31) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoSmall, 149, 151);
                            }
                            else if (this.animStep == 32) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoSmall, 149, 148);
                            }
                            else if (this.animStep == 33) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoSmall, 149, 141);
                            }
                            else if (this.animStep == 34) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoSmall, 149, 134);
                            }
                            else if (this.animStep < 40 && this.animStep != 9) {
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoCorner, 44, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoMain, 97, 131);
                                GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoSmall, 149, 131);
                            }
                            else if (this.animStep > 40) {
                                this.animStep = 0;
                                this.releaseLogoImages();
                                ActorRegistry.subState = 0;
                                GameScreen.popupState = 0;
                                ActorRegistry.screen = 6;
                            }
                        }
                        else {
                            GraphicsUtil.drawImage(ActorRegistry.graphics, this.logoDown, 95, 123);
                        }
                    }
                    // One tick per expiry of timer 2, so the logo's pace follows that timer rather
                    // than the frame rate.
                    if (Timers.isTimeUp(2)) {
                        ++this.animStep;
                    }
                    break;
                }
                case 2: {
                    this.startGame();
                    break;
                }
                case 5: {
                    this.drawTitleScreen();
                    break;
                }
                case 6: {
                    this.drawLoadingScreen();
                    break;
                }
                case 7: {
                    this.updateGameState();
                    break;
                }
                case 8: {
                    this.drawSoundPrompt();
                    break;
                }
                case 9: {
                    this.drawPauseMenu();
                    break;
                }
                case 11: {
                    this.drawSettingsScreen();
                    break;
                }
                case 12: {
                    this.drawChallengeMenu();
                    break;
                }
                case 18: {
                    this.drawSaveMenu();
                    break;
                }
                case 20: {
                    this.drawShopMenu();
                    break;
                }
                case 50: {
                    this.drawHelperSelect();
                    break;
                }
                case 51: {
                    drawLevelSelect();
                    break;
                }
                case 52: {
                    this.drawUpgradeMenu();
                    break;
                }
                case 86: {
                    this.drawDownloadPrompt();
                    break;
                }
                case 100: {
                    this.drawExitScreen();
                    break;
                }
                default:
                    break;
            }
            if (ActorRegistry.keysDirty != 0) {
                ActorRegistry.keysCurrent = 0;
            }
            ActorRegistry.keysDirty = 0;
            ActorRegistry.graphics = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the level in ActorRegistry.currentLevel over several frames, one loadStep per render
     * call. The steps are: reset state, fade out, blank the screen, load level data and images,
     * log, fade in over the drawn level, then hand over to screen 7.
     */
    private void startGame() {
        if (this.loadStep == 0) {
            GameScreen.soundPlayer.stop();
            // A dialogId of -1 means no dialog has run in this level yet.
            GameScreen.dialogId = -1;
            this.inLevel = true;
            Level.levelActive = false;
            GameScreen.towerSlots[0] = -1;
            GameScreen.towerSlots[1] = -1;
            GameScreen.towerSlots[2] = -1;
            GameScreen.towerSlots[3] = -1;
            TextRenderer.clear(false);
            Dialog.reset(0, 0);
            GraphicsUtil.resetFade();
            GameScreen.gameLost = false;
            GameScreen.levelPhase = 0;
            GameScreen.defenceStep = 0;
            GameScreen.selectedTower = 0;
            GameScreen.plantingStep = 0;
            GameScreen.selectedSeed = 0;
            GameScreen.cursorTile = 0;
            GameScreen.scrollOffset = 0;
            GameScreen.listCursor = 0;
            GameScreen.missileCount = 0;
            GameState.seedCount = 0;
            GameState.seedsStolen = 0;
            GameState.spawnedThisWave = 0;
            GameState.goneThisWave = 0;
            GameState.waveIndex = 0;
            GameState.leafCoins = 200;
            // 28 is the first actor slot the tower cursor can select, so with the limit also at 28
            // the cursor cannot move until the level's scripts raise it.
            LevelLoader.lastTowerCell = 28;
            this.loadStep = 1;
        }
        else if (this.loadStep == 1) {
            // Step 1 repeats until animateFade returns false, meaning the fade has finished.
            if (!GraphicsUtil.animateFade(ActorRegistry.graphics)) {
                this.loadStep = 2;
            }
        }
        else if (this.loadStep == 2) {
            GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
            this.loadStep = 3;
        }
        else if (this.loadStep == 3) {
            LevelLoader.loadLevel(ActorRegistry.currentLevel);
            LevelLoader.loadScripts(ActorRegistry.currentLevel);
            final int level = ActorRegistry.currentLevel;
            if (GameScreen.actor5Image == null) {
                GameScreen.actor5Image = ImageLoader.load("/m_s_image/Actor5.png");
            }
            for (int i = 0; i < this.soulImages.length; ++i) {
                this.soulImages[i] = ImageLoader.load("/UI/soul" + (i + 1) + ".png");
            }
            // Image names use level / 100, so every level from 100 to 108 loads the level1 tile,
            // overlay and background images; for example 105 / 100 = 1.
            Level.load("/m_image/level" + level / 100 + "_tile.png", "/m_image/level" + level / 100 + "_0_tile.png", "/m_image/level" + level / 100 + "_bk.png", false);
            loadActorImages();
            GameScreen.world.init();
            this.loadStep = 4;
        }
        else if (this.loadStep == 4) {
            // Step 4 only prints the soul states and the level number to the console.
            for (int i = 0; i < GameScreen.soulData.length; ++i) {
                System.out.println("InitNewGate \u521d\u59cb\u5316:Game.soulData[" + i + "][0])\uff1a" + GameScreen.soulData[i][0]);
            }
            System.out.println("Game:InitNewGate:\u8bfb\u53d6\u7684\u5173\u5361\u6570\u503cGame.gate:" + ActorRegistry.currentLevel);
            this.loadStep = 5;
        }
        else if (this.loadStep == 5) {
            // Step 5 starts the fade-in. Step 8 then draws the level, actors and HUD each frame
            // until animateFade returns false.
            GraphicsUtil.startFade();
            this.loadStep = 8;
        }
        else if (this.loadStep == 8) {
            Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
            GameScreen.world.render();
            this.drawHud();
            if (!GraphicsUtil.animateFade(ActorRegistry.graphics)) {
                this.loadStep = 9;
            }
        }
        else if (this.loadStep == 9) {
            // Step 9 hands over to play with BGM track 1 on screen 7, where updateGameState starts
            // in planting step 0 with levelPhase 0.
            this.loadStep = 0;
            playBgm(1);
            ActorRegistry.screen = 7;
            // Level 100 is the first level. Only it runs the scripted dialogs, starting with the
            // one chosen by helperIndex.
            if (ActorRegistry.currentLevel == 100) {
                startDialog(GameScreen.helperIndex);
            }
        }
    }

    /**
     * When sound is on, plays looping track 0 (used by the menus) or 1 (used in levels); other
     * values play nothing. When sound is off, any track stops.
     */
    private static void playBgm(final int track) {
        if (ActorRegistry.soundOn) {
            switch (track) {
                case 0: {
                    GameScreen.soundPlayer.play(Labels.soundNames[0], true, 1);
                    break;
                }
                case 1: {
                    GameScreen.soundPlayer.play(Labels.soundNames[1], true, 1);
                    break;
                }
                default:
                    break;
            }
        }
        else {
            GameScreen.soundPlayer.stop();
        }
    }

    /**
     * Stops the music and sets paused, so render shows only the pause notice until keyToMask sees
     * a key.
     */
    public static void pauseGame() {
        GameScreen.soundPlayer.stop();
        ActorRegistry.paused = true;
        ActorRegistry.pauseRequested = true;
    }

    /**
     * Clears only pauseRequested. paused stays set until the next key press, so the notice stays
     * until then.
     */
    public static void resumeGame() {
        ActorRegistry.pauseRequested = false;
    }

    /**
     * Turns a key code into the bit mask stored in keysCurrent. A key that ends a pause is used up
     * and maps to 0.
     */
    public static int keyToMask(final int key) {
        if (ActorRegistry.paused) {
            ActorRegistry.paused = false;
            // Unpausing on the pause menu resets its subState. Music restarts only on other
            // screens, because the pause menu keeps it stopped until play resumes.
            if (ActorRegistry.screen == 9) {
                ActorRegistry.subState = 0;
            }
            if (ActorRegistry.soundOn && ActorRegistry.screen != 9) {
                GameScreen.soundPlayer.play(GameScreen.soundPlayer.requestedName, GameScreen.soundPlayer.looping, 1);
            }
            return 0;
        }
        // Each negative code shares a bit with a number key: -1 with 2 (up), -2 with 8 (down), -3
        // with 4 (left), -4 with 6 (right), -5 with 5 (confirm). -6 is 0x8000 and -7 is 0x10000,
        // the bits the screens pair with their left and right soft labels. So 49184 (0xC020)
        // accepts 5, -5 or -6; 5140 accepts up or left; 10560 accepts down or right.
        switch (key) {
            case -7: {
                return 65536;
            }
            case -6: {
                return 32768;
            }
            case -5: {
                return 16416;
            }
            case -4: {
                return 8256;
            }
            case -3: {
                return 4112;
            }
            case -2: {
                return 2304;
            }
            case -1: {
                return 1028;
            }
            case Canvas.KEY_NUM0: {
                return 1;
            }
            case Canvas.KEY_NUM1: {
                return 2;
            }
            case Canvas.KEY_NUM2: {
                return 4;
            }
            case Canvas.KEY_NUM3: {
                return 8;
            }
            case Canvas.KEY_NUM4: {
                return 16;
            }
            case Canvas.KEY_NUM5: {
                return 32;
            }
            case Canvas.KEY_NUM6: {
                return 64;
            }
            case Canvas.KEY_NUM7: {
                return 128;
            }
            case Canvas.KEY_NUM8: {
                return 256;
            }
            case Canvas.KEY_NUM9: {
                return 512;
            }
            case Canvas.KEY_STAR: {
                return 262144;
            }
            case Canvas.KEY_POUND: {
                return 524288;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * True only on the frame a key in mask went down; isPressed(49184), for example, fires for a
     * new press of 5, -5 or -6.
     */
    public static boolean isPressed(final int mask) {
        return (ActorRegistry.keysPressed & mask) != 0;
    }

    /**
     * Returns false while a story dialog runs, so keys cannot act under it. Otherwise it reports a
     * new press of 5 or the -5 code.
     */
    static boolean isConfirmPressed(final boolean justPressed) {
        if (ActorRegistry.storyActive) {
            return false;
        }
        return (ActorRegistry.keysPressed & 0x4020) != 0;
    }

    /**
     * With justPressed false it tests keysPrevious, which render has already set to this frame's
     * keys, so the result means the key is held.
     */
    static boolean isDownPressed(final boolean justPressed) {
        if (ActorRegistry.storyActive) {
            return false;
        }
        final int pressed = justPressed ? ActorRegistry.keysPressed : ActorRegistry.keysPrevious;
        return (pressed & 0x900) != 0;
    }

    static boolean isUpPressed(final boolean justPressed) {
        if (ActorRegistry.storyActive) {
            return false;
        }
        final int pressed = justPressed ? ActorRegistry.keysPressed : ActorRegistry.keysPrevious;
        return (pressed & 0x404) != 0;
    }

    static boolean isLeftPressed(final boolean justPressed) {
        if (ActorRegistry.storyActive) {
            return false;
        }
        final int pressed = justPressed ? ActorRegistry.keysPressed : ActorRegistry.keysPrevious;
        return (pressed & 0x1010) != 0;
    }

    static boolean isRightPressed(final boolean justPressed) {
        if (ActorRegistry.storyActive) {
            return false;
        }
        final int pressed = justPressed ? ActorRegistry.keysPressed : ActorRegistry.keysPrevious;
        return (pressed & 0x2040) != 0;
    }

    static boolean isKey0Pressed(final boolean justPressed) {
        if (ActorRegistry.storyActive) {
            return false;
        }
        return (ActorRegistry.keysPressed & 0x1) != 0;
    }

    /**
     * Allocates both 22-entry arrays, which also drops any actor sheets loaded earlier; it runs at
     * the 10% loading step.
     */
    private void loadAnimations() {
        ActorRegistry.animations = new SpriteData[22];
        GameScreen.actorImages = new Image[22];
        for (int i = 0; i < 22; ++i) {
            final SpriteData animation = new SpriteData();
            ActorRegistry.animations[i] = animation;
            loadAnimation(i, animation);
        }
    }

    /**
     * Reads /anim/<id>.anim, so id -1 reads /anim/-1.anim into the muster sprite. A missing or bad
     * file is reported by id and leaves the SpriteData as constructed.
     */
    private void loadAnimation(final int id, final SpriteData animation) {
        try {
            final DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/anim/" + id + ".anim"));
            animation.load(stream, id);
            stream.close();
        }
        catch (Exception e) {
            System.out.println("LoadAnim:err-ID=" + id);
        }
    }

    /**
     * Upgrade and tower info screen (52). It draws the three visible tower entries with their
     * levels. Then it shows pending messages, or the yes/no dialog in mode 1, or the info text
     * with browse keys in modes 0 and 2.
     */
    private void drawUpgradeMenu() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 3395049);
        GraphicsUtil.drawImageAnchored(ActorRegistry.graphics, GameScreen.levelUpBackground, 0, 135, Graphics.TOP | Graphics.LEFT);
        Dialog.drawUiFrame(0, 0, 1);
        if (this.upgradeMode == 2) {
            // Info mode clips an 80 by 37 area at y 282 and draws the muster sheet shifted by
            // (-110, 64), so only part of it shows there.
            ActorRegistry.graphics.setClip(0, 282, 80, 37);
            ActorRegistry.graphics.drawImage(ActorRegistry.musterSprite.image, -110, 64, Graphics.TOP | Graphics.LEFT);
        }
        if (this.upgradeMode == 2) {
            Dialog.drawUiFrame(0, 0, 107);
        }
        else {
            Dialog.drawUiFrame(0, 0, 96);
        }
        Dialog.drawUiFrame(0, 0, 97);
        // The highlight frame moves 63 px per column.
        Dialog.drawUiFrame(63 * this.towerCol, 0, 98);
        TextRenderer.drawText(ActorRegistry.graphics, Labels.towerNames[this.towerRow + this.towerCol], -1, 139 + (21 - Fonts.fontHeight >> 1), 11202284, 11292948, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawNumber(ActorRegistry.graphics, this.moneyIcons, GameState.gold, 118, 273, 12, 12, 2);
        // Columns show entries 1 + towerRow + i, and locked entries are left out entirely.
        for (int i = 0; i < 3; ++i) {
            if (GameState.towerUnlocked[i + 1 + this.towerRow]) {
                Dialog.drawUiFrame(i * 63, 0, i + 99 + this.towerRow);
                GraphicsUtil.drawNumber(ActorRegistry.graphics, GameScreen.hitNumImages[0], GameState.towerLevels[i + 1 + this.towerRow], 58 + i * 63, 108, 12, 11, 2);
            }
        }
        // Pending messages take over the screen and its keys until dismissed.
        if (GameScreen.messageShown) {
            drawMessages();
            return;
        }
        if (this.upgradeMode == 1) {
            final int choice;
            if ((choice = GameScreen.dialog.show("\u5347\u7ea7" + Labels.towerNames[this.towerRow + this.towerCol] + "?", "\u662f", "\u5426")) == 1) {
                // Upgrading needs 1000 gold above the cost but spends only the cost. With a cost
                // of 300 it needs 1300 gold and leaves at least 1000. Level 40 is the cap.
                if (GameState.canAfford(1000 + GameState.getUpgradeCost(1 + this.towerRow + this.towerCol))) {
                    if (GameState.towerLevels[1 + this.towerRow + this.towerCol] < 40) {
                        GameState.spendGold(GameState.getUpgradeCost(1 + this.towerRow + this.towerCol));
                        ++GameState.towerLevels[1 + this.towerRow + this.towerCol];
                        addMessage("\u5347\u7ea7\u6210\u529f\uff01");
                    }
                    else {
                        addMessage("\u70ae\u5854\u5df2\u5230\u8fbe\u9876\u7ea7\uff01");
                    }
                }
                else {
                    addMessage("\u5347\u7ea7\u5931\u8d25\uff011000\u91d1\u5e01\u662f\u672c\u94b1\u5466\uff0c\u4e0d\u80fd\u628a\u6240\u6709\u91d1\u5e01\u90fd\u5347\u7ea7\u70ae\u5854\uff0c\u8981\u7559\u4e0b\u672c\u94b1\u79cd\u690d\u519c\u4f5c\u7269\u8d5a\u66f4\u591a\u7684\u91d1\u5e01\u554a\uff01");
                }
                // After either outcome's message is queued, the screen returns to browse mode.
                TextRenderer.clear(false);
                this.upgradeMode = 0;
                return;
            }
            // Choice 2 cancels; any other value keeps mode 1 for the next frame.
            if (choice == 2) {
                this.upgradeMode = 0;
                TextRenderer.clear(false);
            }
            return;
        }
        if (this.upgradeMode == 0) {
            Dialog.drawWrapped(Labels.towerUpgradeInfo(this.towerRow + this.towerCol), 204, 70, 183);
            // Confirm (5, -5 or -6) opens the yes/no dialog. The -7 key resets the cursor and
            // returns to the challenge menu.
            if (isPressed(49184)) {
                TextRenderer.clear(false);
                this.upgradeMode = 1;
            }
            else if (isPressed(65536)) {
                TextRenderer.clear(false);
                this.towerCol = 0;
                this.towerRow = 0;
                this.upgradeMode = 0;
                ActorRegistry.screen = 12;
            }
        }
        else if (this.upgradeMode == 2) {
            Dialog.drawWrapped(Labels.towerInfo(this.towerRow + this.towerCol), 204, 70, 183);
            if (isPressed(65536)) {
                TextRenderer.clear(false);
                this.towerCol = 0;
                this.towerRow = 0;
                this.upgradeMode = 0;
                ActorRegistry.screen = 7;
            }
        }
        // Left moves the column first and then scrolls, stopping at entry 0.
        if (isPressed(4112)) {
            if (this.towerCol > 0) {
                --this.towerCol;
            }
            else {
                --this.towerRow;
                if (this.towerRow < 0) {
                    this.towerRow = 0;
                }
            }
            TextRenderer.clear(false);
            return;
        }
        // Right enters the next column only if that tower is unlocked. At column 2 it scrolls
        // instead, clamped so towerRow + towerCol stays at most 6 (array index 7), and steps back
        // when the new entry is locked.
        if (isPressed(8256)) {
            if (this.towerCol < 2) {
                ++this.towerCol;
                if (!GameState.towerUnlocked[1 + this.towerRow + this.towerCol]) {
                    --this.towerCol;
                }
            }
            else {
                ++this.towerRow;
                if (this.towerRow + this.towerCol > 6) {
                    this.towerRow = 6 - this.towerCol;
                }
                if (!GameState.towerUnlocked[1 + this.towerRow + this.towerCol]) {
                    --this.towerRow;
                }
            }
            TextRenderer.clear(false);
        }
    }

    /**
     * Level list (51) with three visible rows 47 px apart. Unlocked entries are drawn with frame
     * 12 + index when selected and 20 + index otherwise. Confirm starts level 100 + index through
     * screen 2.
     */
    private static void drawLevelSelect() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 3395049);
        Dialog.drawUiFrame(0, 0, 1);
        Dialog.drawUiFrame(0, 0, 10);
        Dialog.drawUiFrame(0, 47 * GameScreen.listCursor, 11);
        for (int i = 0; i < 3; ++i) {
            if (GameState.levelUnlocked[i + GameScreen.scrollOffset]) {
                // i + scrollOffset == scrollOffset + listCursor reduces to i == listCursor.
                if (i + GameScreen.scrollOffset == GameScreen.scrollOffset + GameScreen.listCursor) {
                    Dialog.drawUiFrame(0, i * 47, i + 12 + GameScreen.scrollOffset);
                }
                else {
                    Dialog.drawUiFrame(0, i * 47, i + 20 + GameScreen.scrollOffset);
                }
            }
        }
        if (GameScreen.messageShown) {
            drawMessages();
        }
        else if (isPressed(1028)) {
            if (GameScreen.listCursor > 0) {
                --GameScreen.listCursor;
            }
            else {
                --GameScreen.scrollOffset;
                if (GameScreen.scrollOffset < 0) {
                    GameScreen.scrollOffset = 0;
                }
            }
        }
        else if (isPressed(2304)) {
            // Down moves within the three rows, or scrolls at the bottom row with the index
            // clamped to 7; moving onto a locked level is undone. For example, offset 5 with
            // cursor 2 becomes offset 6; 6 + 2 = 8 is over 7, so the offset goes back to 5 and
            // index 7 stays selected.
            if (GameScreen.listCursor < 2) {
                ++GameScreen.listCursor;
                if (!GameState.levelUnlocked[GameScreen.scrollOffset + GameScreen.listCursor]) {
                    --GameScreen.listCursor;
                }
            }
            else {
                ++GameScreen.scrollOffset;
                if (GameScreen.scrollOffset + GameScreen.listCursor > 7) {
                    GameScreen.scrollOffset = 7 - GameScreen.listCursor;
                }
                if (!GameState.levelUnlocked[GameScreen.scrollOffset + GameScreen.listCursor]) {
                    --GameScreen.scrollOffset;
                }
            }
        }
        else if (isPressed(49184)) {
            // Index 0 becomes level 100 and index 7 becomes level 107; level 108 is started only
            // from the challenge menu.
            ActorRegistry.currentLevel = 100 + GameScreen.scrollOffset + GameScreen.listCursor;
            GameScreen.listCursor = 0;
            GameScreen.scrollOffset = 0;
            ActorRegistry.screen = 2;
        }
        else if (isPressed(65536)) {
            GameScreen.listCursor = 0;
            GameScreen.scrollOffset = 0;
            ActorRegistry.screen = 12;
        }
    }

    /**
     * Three-entry challenge menu (12), drawn as frame 7 + menuIndex. Frame 108 is drawn on top
     * while level index 8 is locked.
     */
    private void drawChallengeMenu() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 3395049);
        Dialog.drawUiFrame(0, 0, 1);
        Dialog.drawUiFrame(0, 0, 7 + this.menuIndex);
        if (!GameState.levelUnlocked[8]) {
            Dialog.drawUiFrame(0, 0, 108);
        }
        if (GameScreen.messageShown) {
            drawMessages();
        }
        else if (isPressed(1028)) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = 2;
            }
        }
        else if (isPressed(2304)) {
            ++this.menuIndex;
            if (this.menuIndex >= 3) {
                this.menuIndex = 0;
            }
        }
        else if (isPressed(49184)) {
            switch (this.menuIndex) {
                case 0: {
                    GameScreen.listCursor = 0;
                    GameScreen.scrollOffset = 0;
                    ActorRegistry.screen = 51;
                    // Opening the level list writes a save to saveSlot when none exists yet.
                    if (!GameState.hasSave(this.saveSlot)) {
                        GameState.writeSave(this.saveSlot);
                    }
                    GameScreen.listCursor = 0;
                    break;
                }
                case 1: {
                    // Entry 1 plays level 108 only once level index 8 is unlocked, which clearing
                    // level index 7 does; otherwise it queues a message.
                    if (GameState.levelUnlocked[8]) {
                        ActorRegistry.currentLevel = 108;
                        ActorRegistry.screen = 2;
                        break;
                    }
                    addMessage("\u95ef\u5173\u6a21\u5f0f\u901a\u5173\u540e\uff0c\u53ef\u6253\u5f00\u91d1\u9501\uff0c\u5f00\u542f\u6781\u9650\u6a21\u5f0f\u3002");
                    break;
                }
                case 2: {
                    ActorRegistry.screen = 52;
                    this.upgradeMode = 0;
                    break;
                }
                default:
                    break;
            }
        }
        else if (isPressed(65536)) {
            ActorRegistry.screen = 50;
        }
    }

    /**
     * Helper select (50). Left and right toggle between the two helpers, confirm goes to the
     * challenge menu, and -7 returns to the title.
     */
    private void drawHelperSelect() {
        Dialog.drawUiFrame(0, 0, 0);
        Dialog.drawUiFrame(0, 0, 1);
        Dialog.drawUiFrame(0, 0, 2);
        Dialog.drawUiFrame(0, 0, 3 + GameScreen.helperIndex);
        Dialog.drawUiFrame(0, 0, 5 + GameScreen.helperIndex);
        if (isPressed(4112)) {
            --GameScreen.helperIndex;
            if (GameScreen.helperIndex < 0) {
                GameScreen.helperIndex = 1;
            }
        }
        else if (isPressed(8256)) {
            ++GameScreen.helperIndex;
            if (GameScreen.helperIndex >= 2) {
                GameScreen.helperIndex = 0;
            }
        }
        else if (isPressed(49184)) {
            ActorRegistry.screen = 12;
        }
        else if (isPressed(65536)) {
            this.resetToMenu();
        }
    }

    /**
     * Shop list (20). It only moves its cursor; the -7 key alone returns to the pause menu, and a
     * frame with both confirm and -7 does nothing.
     */
    private void drawShopMenu() {
        drawOptionList(this.shopLabels, this.shopIndex, true, true);
        if (isUpPressed(true)) {
            --this.shopIndex;
            if (this.shopIndex < 0) {
                this.shopIndex = this.shopLabels.length - 1;
            }
        }
        if (isDownPressed(true)) {
            ++this.shopIndex;
            if (this.shopIndex >= this.shopLabels.length) {
                this.shopIndex = 0;
            }
        }
        if (!isPressed(49184) && isPressed(65536)) {
            ActorRegistry.screen = 9;
            this.shopIndex = 0;
        }
    }

    /**
     * Promotion prompt (86). Confirm asks the platform to open a download page for promoIndex 0 or
     * 1 and ignores any failure. -7 returns to the title.
     */
    private void drawDownloadPrompt() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
        GraphicsUtil.fillArea(ActorRegistry.graphics, 0, 0, 240, 320);
        GraphicsUtil.fillColor(ActorRegistry.graphics, 138803);
        Dialog.drawWrapped("\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01", 240, 120, 180);
        drawSoftKeys("\u7acb\u5373\u4e0b\u8f7d", "\u8fd4\u56de\u83dc\u5355");
        if (isPressed(49184)) {
            try {
                switch (this.promoIndex) {
                    case 0: {
                        cMIDlet.instance.platformRequest("http://download.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2009041600001&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
                        break;
                    }
                    case 1: {
                        cMIDlet.instance.platformRequest("http://download.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2009041600001&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
                        break;
                    }
                    default:
                        break;
                }
            }
            catch (Exception ex) {}
        }
        if (isPressed(65536)) {
            TextRenderer.clear(false);
            ActorRegistry.screen = 5;
        }
        else if (isPressed(5140)) {
            --this.promoIndex;
            if (this.promoIndex < 0) {
                this.promoIndex = this.promoTitles.length - 2;
            }
        }
        else if (isPressed(10560)) {
            ++this.promoIndex;
            if (this.promoIndex > this.promoTitles.length - 2) {
                this.promoIndex = 0;
            }
        }
    }

    /**
     * Shows only the lowest filled queue slot, in a box sized to its wrapped text, and lets
     * confirm reveal or page through it. When no slot is filled it clears messageShown.
     */
    private static void drawMessages() {
        for (int i = 0; i < GameScreen.messageQueue.length; ++i) {
            if (GameScreen.messageQueue[i] != null) {
                // The box grows one line per extra wrapped line. With 3 lines and a 12 px font the
                // height is 30 + 13 * 2 = 56, so boxY = (320 - 56) >> 1 = 132.
                final int boxHeight = 30 + (Fonts.fontHeight + 1) * (TextRenderer.wrap(GameScreen.messageQueue[i], Fonts.font, 240 - Fonts.textMargin).length - 1);
                final int boxY = 320 - boxHeight >> 1;
                GraphicsUtil.fillPanel(ActorRegistry.graphics, 0, boxY, 240, boxHeight, 3539459, 16737792);
                GraphicsUtil.fillPanel(ActorRegistry.graphics, 3, boxY + 3, 234, boxHeight - 6, 16737792, 13382400);
                // The text x works out to (6 + textMargin) >> 1, since >> binds after the sums.
                // The visible height is a whole number of lines.
                TextRenderer.drawWrapped(ActorRegistry.graphics, GameScreen.messageQueue[i], 15530480, 240 - (238 - Fonts.textMargin) + 4 >> 1, boxY + 5 + (20 - Fonts.fontHeight >> 1), 240 - Fonts.textMargin, Fonts.fontHeight * ((boxHeight - 6) / Fonts.fontHeight));
                // Confirm while text is still appearing shows all of it. Once the text is shown,
                // confirm turns the page, and on the last page it frees the slot. Only one slot is
                // handled per frame.
                if (isPressed(49184)) {
                    if (TextRenderer.isDone()) {
                        if (!TextRenderer.advance()) {
                            TextRenderer.clear(false);
                            GameScreen.messageQueue[i] = null;
                            return;
                        }
                    }
                    else {
                        TextRenderer.skip();
                    }
                }
                return;
            }
        }
        GameScreen.messageShown = false;
    }

    /**
     * Puts the message in the lowest free slot and raises messageShown; with all ten slots filled
     * the message is dropped.
     */
    private static void addMessage(final String message) {
        for (int i = 0; i < GameScreen.messageQueue.length; ++i) {
            if (GameScreen.messageQueue[i] == null) {
                GameScreen.messageQueue[i] = message;
                GameScreen.messageShown = true;
                return;
            }
        }
    }

    /**
     * Save screen (18). It shows the save time for slot 1, or a no-save notice, over the backdrop,
     * then runs the popup chain held in popupState.
     */
    private void drawSaveMenu() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
        ActorRegistry.graphics.drawImage(GameScreen.splashImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.fillTranslucent(ActorRegistry.graphics, 22, 125, 195, 76, 2130706432);
        ActorRegistry.graphics.setColor(0);
        ActorRegistry.graphics.drawRect(22, 125, 195, 76);
        if (GameState.saveExists[1]) {
            // Minutes below 10 get a leading zero, so 9 shows as 09.
            TextRenderer.drawText(ActorRegistry.graphics, "\u65f6\u95f4\uff1a" + GameState.saveMonths[1] + "\u6708" + GameState.saveDays[1] + "\u65e5 " + GameState.saveHours[1] + ":" + ((GameState.saveMinutes[1] < 10) ? "0" : "") + GameState.saveMinutes[1], 24, 45 + 82, 15597476, 7553536, Graphics.TOP | Graphics.LEFT);
        }
        else {
            TextRenderer.drawText(ActorRegistry.graphics, "\u65e0\u5b58\u6863\u8bb0\u5f55", -1, 43 + (76 - Fonts.fontHeight >> 1) + 82, 15597476, 7553536, Graphics.TOP | Graphics.LEFT);
        }
        drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
        // Confirm opens the load-or-delete choice when the slot has a save, and the new-game
        // question otherwise; -7 returns to the title.
        switch (GameScreen.popupState) {
            case 0: {
                if (isPressed(49184)) {
                    if (GameState.saveExists[this.saveSlot]) {
                        TextRenderer.clear(false);
                        GameScreen.popupState = 5;
                        break;
                    }
                    GameScreen.popupState = 6;
                    break;
                }
                else if (isPressed(65536) && ActorRegistry.screen == 18) {
                    ActorRegistry.screen = 5;
                    break;
                }
                break;
            }
            case 2: {
                final int choice;
                // Loading resets game state before GameState.loadSave fills it, then opens the
                // level list.
                if ((choice = GameScreen.dialog.show("\u8bfb\u53d6\u6b64\u5b58\u6863\u8bb0\u5f55\uff1f", "\u786e\u5b9a", "\u53d6\u6d88")) == 1) {
                    this.resetGame(true);
                    GameState.loadSave(this.saveSlot);
                    TextRenderer.clear(false);
                    GameScreen.popupState = 0;
                    ActorRegistry.screen = 51;
                    GameScreen.listCursor = 0;
                    GameScreen.scrollOffset = 0;
                }
                else if (choice == 2) {
                    GameScreen.popupState = 0;
                    TextRenderer.clear(false);
                }
                // -7 also closes the popup.
                if (isPressed(65536)) {
                    TextRenderer.clear(false);
                    GameScreen.popupState = 0;
                    break;
                }
                break;
            }
            case 3: {
                final int choice;
                if ((choice = GameScreen.dialog.show("\u5220\u9664\u6b64\u5b58\u6863\u8bb0\u5f55\uff1f", "\u786e\u5b9a", "\u53d6\u6d88")) == 1) {
                    // Deleting removes both record stores for the slot: savePrefix + slot and
                    // savePrefix + gate + slot.
                    deleteRecord(new StringBuffer().append(GameState.savePrefix).append(this.saveSlot).toString());
                    deleteRecord(new StringBuffer().append(GameState.savePrefix).append("gate").append(this.saveSlot).toString());
                    GameState.saveExists[this.saveSlot] = false;
                    TextRenderer.clear(false);
                    GameScreen.popupState = 0;
                }
                else if (choice == 2) {
                    GameScreen.popupState = 0;
                    TextRenderer.clear(false);
                }
                if (isPressed(65536)) {
                    TextRenderer.clear(false);
                    GameScreen.popupState = 0;
                    break;
                }
                break;
            }
            case 5: {
                final int choice;
                if ((choice = GameScreen.dialog.show("\u8bfb\u53d6", "\u5220\u9664")) == 1) {
                    TextRenderer.clear(false);
                    GameScreen.popupState = 2;
                }
                else if (choice == 2) {
                    TextRenderer.clear(false);
                    GameScreen.popupState = 3;
                }
                if (isPressed(65536)) {
                    TextRenderer.clear(false);
                    GameScreen.popupState = 0;
                    break;
                }
                break;
            }
            case 6: {
                final int choice;
                // A new game resets state and goes to helper select; currentLevel stays 0 until a
                // level is chosen.
                if ((choice = GameScreen.dialog.show("\u5f00\u59cb\u65b0\u7684\u6e38\u620f\uff1f", "\u786e\u5b9a", "\u53d6\u6d88")) == 1) {
                    ActorRegistry.screen = 50;
                    this.resetGame(true);
                    TextRenderer.clear(false);
                    GameScreen.popupState = 0;
                    System.out.println("Game:Recprd:\u7a7a\u5b58\u6863\uff0c\u65b0\u7684\u6e38\u620f,\u5173\u5361Game.gate:" + ActorRegistry.currentLevel);
                }
                else if (choice == 2) {
                    GameScreen.popupState = 0;
                    TextRenderer.clear(false);
                }
                if (isPressed(65536)) {
                    TextRenderer.clear(false);
                    GameScreen.popupState = 0;
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Deletes a record store by name and swallows any exception, including one for a store that
     * does not exist.
     */
    private static void deleteRecord(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex) {}
    }

    /**
     * Sound prompt (8). The first frame only moves to state 1. After that, -6 turns sound on and
     * -7 turns it off and stops the music; either choice loads the logo images and starts the logo
     * screen.
     */
    private void drawSoundPrompt() {
        switch (this.soundPromptState) {
            case 0: {
                this.soundPromptState = 1;
                break;
            }
            case 1: {
                GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
                ActorRegistry.graphics.drawImage(GameScreen.boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                ActorRegistry.graphics.drawImage(GameScreen.soundAskImage, 0, 320 - GameScreen.soundAskImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                if ((ActorRegistry.keysPressed & 0x8000) != 0) {
                    ActorRegistry.soundOn = true;
                    this.soundPromptState = 0;
                    this.loadLogoImages();
                    break;
                }
                if ((ActorRegistry.keysPressed & 0x10000) != 0) {
                    ActorRegistry.soundOn = false;
                    GameScreen.soundPlayer.stop();
                    this.soundPromptState = 0;
                    this.loadLogoImages();
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pause screen (9). It draws the frozen level, then either the four-entry menu or, after a
     * loss, the retry and quit keys.
     */
    private void drawPauseMenu() {
        if (!GameScreen.gameLost) {
            Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
            this.drawHud();
            GameScreen.world.render();
            drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
        }
        else {
            Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
            this.drawHud();
            GameScreen.world.render();
            this.drawTowerBar(0, 0);
            TextRenderer.drawText(ActorRegistry.graphics, "\u6e38\u620f\u5931\u8d25", -1, 160, 0, 16777215, Graphics.TOP | Graphics.LEFT);
            drawSoftKeys("\u518d\u6b21\u6311\u6218", "\u8fd4\u56de\u6311\u6218\u83dc\u5355");
        }
        if (!GameScreen.gameLost) {
            if (!this.confirmExit) {
                GameScreen.settingsLabels[1] = (ActorRegistry.soundOn ? "\u58f0\u97f3\uff1a\u5f00" : "\u58f0\u97f3\uff1a\u5173");
                drawOptionList(GameScreen.settingsLabels, ActorRegistry.selectedIndex, true, true);
                // Up and down wrap over the four entries; the index changes inside the condition,
                // only on a press.
                if (isUpPressed(true) && --ActorRegistry.selectedIndex < 0) {
                    ActorRegistry.selectedIndex = GameScreen.settingsLabels.length - 1;
                }
                if (isDownPressed(true) && ++ActorRegistry.selectedIndex >= GameScreen.settingsLabels.length) {
                    ActorRegistry.selectedIndex = 0;
                }
                if (isPressed(49184)) {
                    switch (ActorRegistry.selectedIndex) {
                        // Resume and -7 both return to play with subState 0 and BGM track 1
                        // restarted.
                        case 0: {
                            ActorRegistry.screen = 7;
                            ActorRegistry.subState = 0;
                            playBgm(1);
                            break;
                        }
                        case 1: {
                            // This only flips the flag; the music changes when play resumes
                            // through playBgm(1).
                            ActorRegistry.soundOn = !ActorRegistry.soundOn;
                            break;
                        }
                        case 2: {
                            ActorRegistry.screen = 11;
                            this.settingsPage = 3;
                            break;
                        }
                        case 3: {
                            this.confirmExit = true;
                            break;
                        }
                        default:
                            break;
                    }
                }
                else if (isPressed(65536)) {
                    ActorRegistry.screen = 7;
                    ActorRegistry.subState = 0;
                    playBgm(1);
                }
            }
            else {
                GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
                TextRenderer.drawText(ActorRegistry.graphics, "\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", -1, 320 - Fonts.fontHeight >> 1, 16711680, 16777215, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawSoftKeys(ActorRegistry.graphics, "\u662f", "\u5426");
                // Confirming the exit saves to saveSlot, then returns to the title.
                if (isPressed(32768)) {
                    this.confirmExit = false;
                    GameState.saveGame(this.saveSlot);
                    this.resetToMenu();
                }
                else if (isPressed(65536)) {
                    this.confirmExit = false;
                    ActorRegistry.subState = 0;
                }
            }
        }
        else if (isPressed(65536)) {
            GameState.loadSave(this.saveSlot);
            GameScreen.listCursor = 0;
            GameScreen.scrollOffset = 0;
            if (ActorRegistry.currentLevel % 100 == 8) {
                ActorRegistry.screen = 12;
                return;
            }
            ActorRegistry.screen = 51;
        }
        else if (isPressed(32768)) {
            GameState.loadSave(this.saveSlot);
            ActorRegistry.screen = 2;
        }
    }

    /**
     * Ends the level in defeat: the pause screen switches to its retry-or-quit form at subState 0.
     */
    public static void showGameOver() {
        ActorRegistry.subState = 0;
        GameScreen.gameLost = true;
        ActorRegistry.screen = 9;
    }

    /**
     * Loading screen (6). Each frame loads one resource group at a 10% step and draws a progress
     * bar on the bottom row. At 100% it resets and opens the title.
     */
    private void drawLoadingScreen() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
        ActorRegistry.graphics.drawImage(GameScreen.splashImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawText(ActorRegistry.graphics, "\u88c5\u8f7d\u4e2d" + this.loadProgress + "%", -1, 300, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        // The bar scales to the screen width: 40% gives 240 * 40 / 100 = 96 px.
        final int barWidth = 240 * this.loadProgress / 100;
        ActorRegistry.graphics.setColor(16711680);
        ActorRegistry.graphics.drawLine(0, 319, 240, 319);
        ActorRegistry.graphics.setColor(16777215);
        ActorRegistry.graphics.drawLine(0, 319, barWidth, 319);
        // Each step loads one group of resources.
        switch (this.loadProgress) {
            case 0: {
                // The sound prompt backdrop is freed before the larger loads.
                GameScreen.boxImage = null;
                System.gc();
                break;
            }
            case 10: {
                this.loadAnimations();
                break;
            }
            case 20: {
                GameScreen.splashImages[3] = ImageLoader.load("/UI/splash3.png");
                GameScreen.splashImages[4] = ImageLoader.load("/UI/splash4.png");
                break;
            }
            case 30: {
                this.moneyIcons = ImageLoader.load("/UI/moneynum.png");
                break;
            }
            case 40: {
                GameScreen.listImage = ImageLoader.load("/UI/list.png");
                break;
            }
            case 50: {
                GameScreen.levelUpBackground = ImageLoader.load("/UI/lvupbk.png");
                break;
            }
            case 60: {
                GameScreen.hitNumImages[0] = ImageLoader.load("/UI/hitnum1.png");
                GameScreen.hitNumImages[1] = ImageLoader.load("/UI/hitnum2.png");
                GameScreen.hitNumImages[2] = ImageLoader.load("/UI/hitnum3.png");
                break;
            }
            case 70: {
                this.loadAnimation(-1, ActorRegistry.musterSprite);
                ActorRegistry.musterSprite.image = ImageLoader.load("/UI/muster.png");
                break;
            }
            case 80: {
                Level.init();
                break;
            }
            // The return skips the += 10, so loadProgress stays 0 for any later visit.
            case 100: {
                this.loadProgress = 0;
                ActorRegistry.subState = 1;
                this.resetToMenu();
                return;
            }
            default:
                break;
        }
        this.loadProgress += 10;
    }

    /**
     * Settings screen (11). The -7 key leaves any page and clears all paged text state. It goes to
     * the pause menu while inLevel is set and to the title otherwise.
     */
    private void drawSettingsScreen() {
        if ((ActorRegistry.keysPressed & 0x10000) != 0) {
            if (!this.inLevel) {
                ActorRegistry.screen = 5;
            }
            else {
                ActorRegistry.subState = 0;
                ActorRegistry.screen = 9;
            }
            TextRenderer.clearAll();
        }
        else if (this.settingsPage == 2) {
            GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
            TextRenderer.drawText(ActorRegistry.graphics, "\u6e38\u620f\u8bbe\u7f6e", -1, 30 - Fonts.fontHeight >> 1, 15597476, 6895442, Graphics.TOP | Graphics.LEFT);
            final String soundText = ActorRegistry.soundOn ? "\u6e38\u620f\u58f0\u97f3\uff1a\u5f00\u542f" : "\u6e38\u620f\u58f0\u97f3\uff1a\u5173\u95ed";
            TextRenderer.drawText(ActorRegistry.graphics, soundText, 240 - Fonts.font.stringWidth(soundText) >> 1, 160, 0, 16777215, Graphics.TOP | Graphics.LEFT);
            drawSoftKeys("\u66f4\u6539", "\u53d6\u6d88");
            if (isPressed(49184)) {
                // The toggle takes effect at once: playBgm(0) starts the menu track when sound
                // turns on and stops the music when it turns off.
                ActorRegistry.soundOn = !ActorRegistry.soundOn;
                playBgm(0);
            }
        }
        else if (this.settingsPage == 4) {
            TextRenderer.drawPages(ActorRegistry.graphics, Labels.aboutLines, 120, 39, 280, null, null);
            TextRenderer.drawText(ActorRegistry.graphics, "\u6e38\u620f\u5173\u4e8e", -1, 30 - Fonts.fontHeight >> 1, 15597476, 6895442, Graphics.TOP | Graphics.LEFT);
            // Help and about page through their lines with up/left and down/right.
            if (isPressed(5140)) {
                TextRenderer.previousPage();
            }
            if (isPressed(10560)) {
                TextRenderer.nextPage();
            }
        }
        else if (this.settingsPage == 3) {
            TextRenderer.drawPages(ActorRegistry.graphics, Labels.helpLines, 120, 39, 280, null, null);
            TextRenderer.drawText(ActorRegistry.graphics, "\u6e38\u620f\u5e2e\u52a9", -1, 30 - Fonts.fontHeight >> 1, 15597476, 6895442, Graphics.TOP | Graphics.LEFT);
            if (isPressed(5140)) {
                TextRenderer.previousPage();
            }
            if (isPressed(10560)) {
                TextRenderer.nextPage();
            }
        }
    }

    /**
     * Defence phase. defenceStep 0 slides in the tower bar, 1 picks a tower, 2 places it on an
     * actor cell, 4 and 5 wait for animations, and 7 runs the level-end chain. subState steps 0..5
     * there to grant seeds and towers, pay out and save.
     */
    private void updateBattle() {
        switch (GameScreen.defenceStep) {
            case 0: {
                Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                this.drawHud();
                // Slide-in draws the bar at x = -46 + loadStep, and loadStep grows by 6 a frame.
                // It reaches 48 after 8 frames, which ends the slide and starts the first wave
                // countdown.
                this.drawTowerBar(-46 + this.loadStep, 0);
                this.drawGameSoftKeys();
                this.loadStep += 6;
                if (this.loadStep >= 46) {
                    this.loadStep = 0;
                    GameScreen.defenceStep = 1;
                    this.waveIntro = true;
                    if (ActorRegistry.currentLevel == 100) {
                        startDialog(3);
                    }
                }
                return;
            }
            case 1: {
                // While a story dialog runs, play is frozen: nothing spawns or updates.
                if (ActorRegistry.storyActive) {
                    Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                    GameScreen.world.render();
                    this.drawSouls();
                    this.drawHud();
                    this.drawTowerBar(0, 0);
                    drawDialog();
                    return;
                }
                // A message keeps the wave running underneath but blocks the tower bar keys.
                if (GameScreen.messageShown) {
                    this.updateWaveSpawn();
                    GameScreen.world.render();
                    this.drawSouls();
                    this.drawHud();
                    this.drawTowerBar(0, 0);
                    this.drawGameSoftKeys();
                    drawMessages();
                    return;
                }
                if (isPressed(1028)) {
                    if (GameScreen.listCursor > 0) {
                        --GameScreen.listCursor;
                    }
                    else if (--GameScreen.scrollOffset < 0) {
                        GameScreen.scrollOffset = 0;
                    }
                }
                else if (isPressed(2304)) {
                    // Tower list down works like the level list, with four rows and a highest
                    // index of 7.
                    if (GameScreen.listCursor < 3) {
                        ++GameScreen.listCursor;
                        if (!GameState.towerUnlocked[GameScreen.scrollOffset + GameScreen.listCursor]) {
                            --GameScreen.listCursor;
                        }
                    }
                    else {
                        if (++GameScreen.scrollOffset + GameScreen.listCursor > 7) {
                            GameScreen.scrollOffset = 7 - GameScreen.listCursor;
                        }
                        if (!GameState.towerUnlocked[GameScreen.scrollOffset + GameScreen.listCursor]) {
                            --GameScreen.scrollOffset;
                        }
                    }
                }
                else if (isLeftPressed(false)) {
                    SpriteWorld.setCameraTarget(SpriteWorld.cameraTargetX - 16, 0, true);
                }
                else if (isRightPressed(false)) {
                    SpriteWorld.setCameraTarget(SpriteWorld.cameraTargetX + 16, 0, true);
                }
                else if (isConfirmPressed(true)) {
                    GameScreen.selectedTower = GameScreen.scrollOffset + GameScreen.listCursor;
                    GameScreen.defenceStep = 2;
                    // Tower placement cells are actor slots from 28 up to
                    // LevelLoader.lastTowerCell.
                    if (GameScreen.cursorTile == 0) {
                        GameScreen.cursorTile = 28;
                    }
                }
                // updateWaveSpawn ends by drawing the level, which is why the shared drawing after
                // the switch starts with the actors.
                this.updateWaveSpawn();
                break;
            }
            case 2: {
                // Up/left and down/right step through tower cells 28..lastTowerCell one slot at a
                // time.
                if (isPressed(1028)) {
                    if (GameScreen.cursorTile > 28) {
                        --GameScreen.cursorTile;
                    }
                }
                else if (isPressed(2304)) {
                    if (GameScreen.cursorTile < LevelLoader.lastTowerCell) {
                        ++GameScreen.cursorTile;
                    }
                }
                else if (isPressed(4112)) {
                    if (GameScreen.cursorTile > 28) {
                        --GameScreen.cursorTile;
                    }
                }
                else if (isPressed(8256)) {
                    if (GameScreen.cursorTile < LevelLoader.lastTowerCell) {
                        ++GameScreen.cursorTile;
                    }
                }
                else if (isPressed(16416)) {
                    if (GameScreen.selectedTower > 0) {
                        final int cellIndex = GameScreen.cursorTile;
                        final int towerKind = GameScreen.selectedTower + 4;
                        if (!ActorRegistry.actors[cellIndex].flags[3]) {
                            if (!GameState.buyTower(towerKind)) {
                                addMessage("\u65e0\u6cd5\u79cd\u690d\uff0c\u53f6\u5e01\u4e0d\u8db3\u3002");
                            }
                            else {
                                // Kind 10 towers add to the HUD missile counter.
                                if (towerKind == 10) {
                                    ++GameScreen.missileCount;
                                }
                                ActorRegistry.actors[cellIndex].flags[0] = false;
                                ActorRegistry.actors[cellIndex].flags[1] = false;
                                ActorRegistry.actors[cellIndex].flags[2] = true;
                                ActorRegistry.actors[cellIndex].flags[3] = true;
                                ActorRegistry.actors[cellIndex].setKind(towerKind, 0);
                            }
                        }
                    }
                    else {
                        final int cellIndex = GameScreen.cursorTile;
                        if (ActorRegistry.actors[cellIndex].flags[3]) {
                            ActorRegistry.actors[cellIndex].flags[3] = false;
                        }
                    }
                    GameScreen.defenceStep = 1;
                }
                // Actor positions are 8.8 fixed point, so >> 8 gives pixels; the camera follows
                // the cursor cell.
                final int cursorX = ActorRegistry.actors[GameScreen.cursorTile].posX >> 8;
                final int cursorY = ActorRegistry.actors[GameScreen.cursorTile].posY >> 8;
                SpriteWorld.setCameraTarget(cursorX, cursorY, true);
                this.updateWaveSpawn();
                // The cursor frame and tower preview are drawn after the level but before
                // world.render, so actors draw over them.
                Dialog.drawUiFrame(cursorX - 15 - ActorRegistry.camX, cursorY - 17 - ActorRegistry.camY, 58);
                Dialog.drawUiFrame(cursorX - 15 - ActorRegistry.camX, cursorY - 17 - ActorRegistry.camY, 67 + GameScreen.selectedTower);
                break;
            }
            case 3: {
                this.updateWaveSpawn();
                break;
            }
            case 4: {
                // Step 4 waits for the camera to stop before putting the launcher actor into state
                // 1. Step 5 waits again before returning to step 1.
                if (!ActorRegistry.cameraMoved) {
                    ActorRegistry.actors[this.bombLauncher].setState(1, true);
                    GameScreen.defenceStep = 5;
                }
                this.updateWaveSpawn();
                break;
            }
            case 5: {
                if (!ActorRegistry.cameraMoved) {
                    GameScreen.defenceStep = 1;
                }
                this.updateWaveSpawn();
                break;
            }
            case 7: {
                // Step 7 is the level end; souls keep flying to the HUD while the rewards play
                // out.
                this.updateSouls();
                if (GameScreen.messageShown) {
                    Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                    GameScreen.world.render();
                    this.drawSouls();
                    this.drawHud();
                    this.drawTowerBar(0, 0);
                    this.drawGameSoftKeys();
                    drawMessages();
                    return;
                }
                if (ActorRegistry.storyActive) {
                    Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                    GameScreen.world.render();
                    this.drawSouls();
                    this.drawHud();
                    this.drawTowerBar(0, 0);
                    drawDialog();
                    return;
                }
                Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                GameScreen.world.render();
                this.drawSouls();
                this.drawHud();
                this.drawTowerBar(0, 0);
                final int levelIndex = ActorRegistry.currentLevel % 100;
                // Banner frames for the seed and tower unlocks, shown while subStates 1 and 3 wait
                // for confirm.
                if (ActorRegistry.subState == 1) {
                    Dialog.drawUiFrame(120, 160, levelIndex + 87);
                }
                else if (ActorRegistry.subState == 3) {
                    Dialog.drawUiFrame(120, 160, levelIndex + 81);
                }
                switch (ActorRegistry.subState) {
                    case 0: {
                        // Clearing level index 0..3 unlocks seed index + 2: clearing level 101
                        // unlocks seed 3 and names Labels.seedNames[2]. A seed already unlocked
                        // skips to the tower check.
                        if (levelIndex <= 3 && !GameState.seedUnlocked[levelIndex + 2]) {
                            addMessage("\u606d\u559c\uff01\u60a8\u53ef\u4ee5\u79cd" + Labels.seedNames[levelIndex + 1] + "\u79cd\u5b50\u4e86\u3002");
                            GameState.seedUnlocked[levelIndex + 2] = true;
                            ActorRegistry.subState = 1;
                            break;
                        }
                        ActorRegistry.subState = 2;
                        break;
                    }
                    case 1: {
                        if (isConfirmPressed(true)) {
                            ++ActorRegistry.subState;
                        }
                        break;
                    }
                    case 2: {
                        // Level index 0..5 unlocks tower bar entry index + 2. Index 4 unlocks
                        // entry 6, which builds kind 10, so it also queues the missile
                        // instructions.
                        if (levelIndex <= 5 && !GameState.towerUnlocked[levelIndex + 2]) {
                            addMessage("\u606d\u559c\uff01" + Labels.towerNames[levelIndex + 1] + "\u70ae\u5854\u690d\u7269\u529f\u80fd\u5f00\u542f\u3002");
                            GameState.towerUnlocked[levelIndex + 2] = true;
                            ActorRegistry.subState = 3;
                            break;
                        }
                        ActorRegistry.subState = 5;
                        break;
                    }
                    case 3: {
                        if (isConfirmPressed(true)) {
                            addMessage(Labels.towerInfo(levelIndex + 1));
                            if (levelIndex == 4) {
                                addMessage("\u79cd\u690d\u7389\u7c73\u539f\u5b50\u5f39\uff0c\u540e\u63090\u952e\u542f\u52a8\uff0c2\u30018\u30014\u30016\u952e\u63a7\u5236\u65b9\u5411\uff0c\u9009\u62e9\u76ee\u6807\u540e5\u952e\u53d1\u5c04\u5bfc\u5f39\u8f70\u70b8\u6765\u5077\u83dc\u7684\u52a8\u7269\uff0c\u5a01\u529b\u65e0\u7a77\uff0c\u4e0d\u8fc7\u8f70\u70b8\u4e00\u6b21\u540e\u9700\u8981\u8f83\u957f\u65f6\u95f4\u7684\u51c6\u5907\uff0c\u624d\u80fd\u518d\u6b21\u53d1\u5c04\u3002");
                            }
                            ++ActorRegistry.subState;
                        }
                        break;
                    }
                    case 4: {
                        if (ActorRegistry.currentLevel == 100) {
                            startDialog(5);
                        }
                        ActorRegistry.subState = 5;
                        break;
                    }
                    case 5: {
                        // Each seed cell in actor slots 0..7 with flags[3] set pays its harvest
                        // price, then the level bonus is added.
                        for (int i = 0; i < 8; ++i) {
                            Actor actor;
                            if ((actor = ActorRegistry.actors[i]).flags[3]) {
                                GameState.addGold(GameState.getHarvestPrice(actor.kind));
                            }
                        }
                        GameState.addGold(GameState.levelBonus());
                        // The bounds check keeps the next index inside levelUnlocked. Clearing
                        // index 7 unlocks index 8, the level 108 entry of the challenge menu.
                        if (ActorRegistry.currentLevel % 100 + 1 < GameState.levelUnlocked.length && !GameState.levelUnlocked[ActorRegistry.currentLevel % 100 + 1]) {
                            GameState.levelUnlocked[ActorRegistry.currentLevel % 100 + 1] = true;
                            if (ActorRegistry.currentLevel % 100 == 7) {
                                addMessage("\u60a8\u5df2\u987a\u5229\u901a\u8fc7\u6240\u6709\u5173\u5361\u3002\u6781\u9650\u6a21\u5f0f\u5f00\u542f\uff0c\u6b22\u8fce\u6311\u6218\uff01");
                            }
                            else {
                                addMessage("\u987a\u5229\u8fc7\u5173\uff0c\u5f00\u542f\u65b0\u7684\u5173\u5361\uff01");
                            }
                        }
                        // The level's gate record is deleted before the save is written, then the
                        // result screen follows.
                        deleteRecord(new StringBuffer().append(GameState.savePrefix).append("gate").append(this.saveSlot).toString());
                        GameState.writeSave(this.saveSlot);
                        GameScreen.levelPhase = 2;
                        ActorRegistry.subState = 0;
                        break;
                    }
                    default:
                        break;
                }
                this.drawGameSoftKeys();
                return;
            }
            default:
                break;
        }
        // Shared drawing for steps 1..5: actors, souls, HUD and tower bar over the level that
        // updateWaveSpawn drew.
        GameScreen.world.render();
        this.drawSouls();
        this.drawHud();
        this.drawTowerBar(0, 0);
        // During placement, -7 goes back to the tower list instead of opening the info screen.
        if (GameScreen.defenceStep == 2) {
            if (!ActorRegistry.storyActive && !GameScreen.messageShown && !GameScreen.gameLost) {
                drawSoftKeys("\u83dc\u5355", "\u8fd4\u56de");
                if (isPressed(32768)) {
                    openPauseMenu();
                }
                else if (isPressed(65536)) {
                    GameScreen.defenceStep = 1;
                }
            }
        }
        else {
            this.drawGameSoftKeys();
        }
        // Countdown: subState counts up from 0, one step per expiry of timer 20, so the screen
        // shows 3, 2, 1. At 3 it resets and sets Timers.timerValue to 80, the same number
        // updateWaveSpawn passes to Timers.check.
        if (this.waveIntro) {
            TextRenderer.drawText(ActorRegistry.graphics, "\u7b2c" + (GameState.waveIndex + 1) + "\u961f\u52a8\u7269", -1, 150, 16711680, 0, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawText(ActorRegistry.graphics, "\u5165\u4fb5\u65f6\u95f4", -1, 170, 16711680, 0, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawText(ActorRegistry.graphics, "< " + (3 - ActorRegistry.subState) + " >", -1, 190, 16711680, 0, Graphics.TOP | Graphics.LEFT);
            if (Timers.isTimeUp(20) && ++ActorRegistry.subState >= 3) {
                ActorRegistry.subState = 0;
                Timers.timerValue = 80;
                this.waveIntro = false;
            }
        }
    }

    /**
     * Spawns up to 6 enemies per wave into actor slots 8..13, each when timer 80 fires and its
     * slot is free. The wave ends once goneThisWave reaches 6. After the last wave, defenceStep
     * moves to 7.
     */
    private void updateWaveSpawn() {
        final int level = ActorRegistry.currentLevel % 100;
        // Nothing spawns during the countdown.
        if (!this.waveIntro) {
            if (GameState.waveIndex < GameState.waveCounts[level]) {
                if (GameState.spawnedThisWave < 6 && Timers.check(80)) {
                    final int spawnKind = GameState.waveSpawns[level][GameState.waveIndex];
                    final int slot = 8 + GameState.spawnedThisWave;
                    // If the spawn slot is still taken, the spawn is tried again on the next timer
                    // expiry; spawnedThisWave advances only on success.
                    if (!ActorRegistry.actors[slot].flags[3]) {
                        ActorRegistry.actors[slot].flags[0] = false;
                        ActorRegistry.actors[slot].flags[1] = false;
                        ActorRegistry.actors[slot].flags[2] = true;
                        ActorRegistry.actors[slot].flags[3] = true;
                        // 81920 is 320 << 8, so enemies appear at y 320 px, at the level's spawn
                        // x.
                        ActorRegistry.actors[slot].posX = GameState.spawnX[ActorRegistry.currentLevel % 100] << 8;
                        ActorRegistry.actors[slot].posY = 81920;
                        ActorRegistry.actors[slot].hp = GameState.maxHp(spawnKind);
                        ActorRegistry.actors[slot].slowed = false;
                        ActorRegistry.actors[slot].slowTimer = 0;
                        ActorRegistry.actors[slot].burning = false;
                        ActorRegistry.actors[slot].burnTimer = 0;
                        ActorRegistry.actors[slot].setKind(spawnKind, 0);
                        ++GameState.spawnedThisWave;
                    }
                }
                // Six gone ends the wave, and a new countdown starts only if another wave follows.
                if (GameState.goneThisWave >= 6) {
                    ++GameState.waveIndex;
                    GameState.spawnedThisWave = 0;
                    GameState.goneThisWave = 0;
                    if (GameState.waveIndex < GameState.waveCounts[level]) {
                        this.waveIntro = true;
                    }
                }
            }
            else {
                GameScreen.defenceStep = 7;
                if (ActorRegistry.currentLevel == 100) {
                    startDialog(4);
                }
            }
        }
        // Souls and actors update and the level is drawn on every call, countdown or not.
        this.updateSouls();
        GameScreen.world.update(true);
        Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
    }

    /**
     * Tower bar: four visible rows, 39 px apart, with up and down arrows when more entries exist.
     * The map scroll arrows show whether camX is at either end.
     */
    private void drawTowerBar(final int x, final int y) {
        Dialog.drawUiFrame(x, 0, 28);
        for (int i = 0; i < 4; ++i) {
            if (GameState.towerUnlocked[i + GameScreen.scrollOffset]) {
                if (i == GameScreen.listCursor && GameScreen.defenceStep == 1) {
                    Dialog.drawUiFrame(x, i * 39, 29);
                    Dialog.drawUiFrame(x, i * 39, this.actorFrameIds[0][i + GameScreen.scrollOffset]);
                }
                else {
                    Dialog.drawUiFrame(x, i * 39, this.actorFrameIds[1][i + GameScreen.scrollOffset]);
                }
                // Entry 0, the removal entry, has no price; entry n shows the cost of kind n + 4.
                if (i + GameScreen.scrollOffset > 0) {
                    GraphicsUtil.drawNumber(ActorRegistry.graphics, GameScreen.hitNumImages[0], GameState.towerCost(i + 4 + GameScreen.scrollOffset), x + 30, 135 + i * 39, 12, 11, 2);
                }
            }
        }
        if (GameScreen.scrollOffset + GameScreen.listCursor <= 0) {
            Dialog.drawUiFrame(x, 0, 30);
        }
        // The short-circuit stops at index 7, so towerUnlocked is read at most at index 7.
        if (GameScreen.scrollOffset + GameScreen.listCursor >= 7 || !GameState.towerUnlocked[GameScreen.scrollOffset + GameScreen.listCursor + 1]) {
            Dialog.drawUiFrame(x, 0, 31);
        }
        if (ActorRegistry.camX <= 0) {
            Dialog.drawUiFrame(0, 0, 123);
        }
        else {
            Dialog.drawUiFrame(0, 0, 124);
        }
        // Right edge test: 30 columns of 16 px would give 480 - 240 = 240 as the largest camX.
        if (ActorRegistry.camX >= Level.cols * Level.tileWidth - 240) {
            Dialog.drawUiFrame(0, 0, 125);
        }
        else {
            Dialog.drawUiFrame(0, 0, 126);
        }
    }

    /**
     * Draws gold and leaf coins every frame, and the missile counter and blinking icon only while
     * missileCount is above 0.
     */
    private void drawHud() {
        Dialog.drawUiFrame(0, 0, 65);
        Dialog.drawUiFrame(0, 0, 66);
        GraphicsUtil.drawNumber(ActorRegistry.graphics, this.moneyIcons, GameState.gold, 172, 6, 12, 12, 0);
        GraphicsUtil.drawNumber(ActorRegistry.graphics, this.moneyIcons, GameState.leafCoins, 172, 30, 12, 12, 0);
        if (GameScreen.missileCount > 0) {
            Dialog.drawUiFrame(83, 3, 120);
            GraphicsUtil.drawNumber(ActorRegistry.graphics, this.moneyIcons, GameScreen.missileCount, 108, 5, 12, 12, 0);
            if (this.blinkOn) {
                Dialog.drawUiFrame(63, 5, 121);
            }
            else {
                Dialog.drawUiFrame(63, 5, 122);
            }
            // blinkTimer counts 0..3, so the icon flips every fourth call.
            if (this.blinkTimer++ >= 3) {
                this.blinkTimer = 0;
                this.blinkOn = !this.blinkOn;
            }
        }
    }

    /**
     * Ends planting. It sends the camera target to the map's right end, resets the list for the
     * tower bar, slides the seed bar out in step 3 and clears every soul.
     */
    private static void startWave() {
        SpriteWorld.setCameraTarget(Level.cols * Level.tileWidth, 0, true);
        GameScreen.scrollOffset = 0;
        GameScreen.listCursor = 0;
        GameScreen.plantingStep = 3;
        for (int i = 0; i < GameScreen.soulData.length; ++i) {
            GameScreen.soulData[i][0] = 0;
        }
    }

    /**
     * Level 100 needs four seeds planted before a wave can start; other levels need one. So 3
     * seeds on level 100 gives false, and 1 seed on level 101 gives true.
     */
    private static boolean canStartWave() {
        return (ActorRegistry.currentLevel != 100 && GameState.seedCount > 0) || GameState.seedCount >= 4;
    }

    /**
     * Same layout as drawTowerBar for seed entries 0..5. It uses frame 32 + index when highlighted
     * in planting step 1 and 38 + index otherwise, with marker frames 30 and 31 at the list ends.
     */
    private static void drawSeedBar(final int x, final int y) {
        Dialog.drawUiFrame(x, 0, 28);
        for (int i = 0; i < 4; ++i) {
            if (GameState.seedUnlocked[i + GameScreen.scrollOffset]) {
                if (i == GameScreen.listCursor && GameScreen.plantingStep == 1) {
                    Dialog.drawUiFrame(x, i * 39, 29);
                    Dialog.drawUiFrame(x, i * 39, i + 32 + GameScreen.scrollOffset);
                }
                else {
                    Dialog.drawUiFrame(x, i * 39, i + 38 + GameScreen.scrollOffset);
                }
            }
        }
        if (GameScreen.scrollOffset + GameScreen.listCursor <= 0) {
            Dialog.drawUiFrame(x, 0, 30);
        }
        // The short-circuit keeps the seedUnlocked read at index 5 or below.
        if (GameScreen.scrollOffset + GameScreen.listCursor >= 5 || !GameState.seedUnlocked[GameScreen.scrollOffset + GameScreen.listCursor + 1]) {
            Dialog.drawUiFrame(x, 0, 31);
        }
    }

    /**
     * Opens the pause screen at entry 0 with the music stopped; resuming restarts track 1.
     */
    private static void openPauseMenu() {
        ActorRegistry.screen = 9;
        ActorRegistry.selectedIndex = 0;
        ActorRegistry.subState = 0;
        GameScreen.soundPlayer.stop();
    }

    /**
     * levelPhase 0 is planting, 1 is defence and 2 is the level result screen. plantingStep drives
     * planting: 0 slides in, 1 picks a seed, 2 picks a cell, 3 slides out and 4 waits for the
     * camera.
     */
    private void updateGameState() {
        switch (GameScreen.levelPhase) {
            case 0: {
                // Planting phase before the waves start.
                switch (GameScreen.plantingStep) {
                    case 0: {
                        // A story dialog on level 100 plays over the level before the seed bar
                        // slides in.
                        if (ActorRegistry.storyActive) {
                            Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                            GameScreen.world.render();
                            drawDialog();
                            return;
                        }
                        Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                        this.drawHud();
                        // The same 8-frame slide as the tower bar; afterwards level 100 starts
                        // dialog 2.
                        drawSeedBar(-46 + this.loadStep, 0);
                        this.loadStep += 6;
                        if (this.loadStep >= 46) {
                            this.loadStep = 0;
                            GameScreen.plantingStep = 1;
                            if (ActorRegistry.currentLevel == 100) {
                                startDialog(2);
                            }
                        }
                        return;
                    }
                    case 1: {
                        if (ActorRegistry.storyActive) {
                            Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                            this.drawHud();
                            drawSeedBar(0, 0);
                            GameScreen.world.render();
                            drawDialog();
                            return;
                        }
                        Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                        this.drawHud();
                        drawSeedBar(0, 0);
                        GameScreen.world.render();
                        // Entry 0 removes seeds and has no info panel; entry n shows
                        // Labels.seedInfo(n - 1).
                        if (GameScreen.scrollOffset + GameScreen.listCursor > 0) {
                            Dialog.drawUiFrame(49, 120, 119);
                            Dialog.drawWrapped(Labels.seedInfo(GameScreen.scrollOffset + GameScreen.listCursor - 1), 134, 92, 128);
                        }
                        if (isPressed(1028)) {
                            TextRenderer.clear(false);
                            if (GameScreen.listCursor > 0) {
                                --GameScreen.listCursor;
                            }
                            else if (--GameScreen.scrollOffset < 0) {
                                GameScreen.scrollOffset = 0;
                            }
                        }
                        else if (isPressed(2304)) {
                            TextRenderer.clear(false);
                            if (GameScreen.listCursor < 3) {
                                ++GameScreen.listCursor;
                                if (!GameState.seedUnlocked[GameScreen.scrollOffset + GameScreen.listCursor]) {
                                    --GameScreen.listCursor;
                                }
                            }
                            else {
                                if (++GameScreen.scrollOffset + GameScreen.listCursor > 5) {
                                    GameScreen.scrollOffset = 5 - GameScreen.listCursor;
                                }
                                if (!GameState.seedUnlocked[GameScreen.scrollOffset + GameScreen.listCursor]) {
                                    --GameScreen.scrollOffset;
                                }
                            }
                        }
                        else if (isPressed(16416)) {
                            // 5 or -5 picks the seed and moves to cell selection. -6 starts the
                            // wave once canStartWave allows it.
                            TextRenderer.clear(false);
                            GameScreen.selectedSeed = GameScreen.scrollOffset + GameScreen.listCursor;
                            GameScreen.plantingStep = 2;
                        }
                        else if (canStartWave() && isPressed(32768)) {
                            TextRenderer.clear(false);
                            GameScreen.selectedSeed = 0;
                            startWave();
                        }
                        // When starting is allowed, the start label alternates between two frames
                        // on timer 3; otherwise a third frame shows.
                        if (canStartWave()) {
                            if (this.blinkOn) {
                                drawSoftKeys("\u5f00\u59cb", null);
                            }
                            else {
                                drawSoftKeys("\u5c0f\u5f00\u59cb", null);
                            }
                            if (Timers.isTimeUp(3)) {
                                this.blinkOn = !this.blinkOn;
                            }
                            return;
                        }
                        drawSoftKeys("n\u5f00\u59cb", null);
                        return;
                    }
                    case 2: {
                        Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                        this.drawHud();
                        drawSeedBar(0, 0);
                        // Tile t draws at tileCoords[2t], tileCoords[2t + 1], so tile 5 draws at
                        // (80, 225).
                        Dialog.drawUiFrame(this.tileCoords[GameScreen.cursorTile << 1], this.tileCoords[(GameScreen.cursorTile << 1) + 1], 58);
                        Dialog.drawUiFrame(this.tileCoords[GameScreen.cursorTile << 1], this.tileCoords[(GameScreen.cursorTile << 1) + 1], 59 + GameScreen.selectedSeed);
                        GameScreen.world.render();
                        if (GameScreen.messageShown) {
                            drawMessages();
                            return;
                        }
                        // Up and down move by 2, one row of the two-column grid. Left and right
                        // move by 1, which wraps to the far cell of the row before or after. The
                        // range stays 0..7.
                        if (isPressed(1028)) {
                            if (GameScreen.cursorTile >= 2) {
                                GameScreen.cursorTile -= 2;
                            }
                        }
                        else if (isPressed(2304)) {
                            if (GameScreen.cursorTile < 6) {
                                GameScreen.cursorTile += 2;
                            }
                        }
                        else if (isPressed(4112)) {
                            if (GameScreen.cursorTile > 0) {
                                --GameScreen.cursorTile;
                            }
                        }
                        else if (isPressed(8256)) {
                            if (GameScreen.cursorTile < 7) {
                                ++GameScreen.cursorTile;
                            }
                        }
                        else if (isPressed(16416)) {
                            // Seed cells are actor slots 0..7, the same slots the level-end
                            // harvest pays for. Planting needs an empty cell and buySeed to
                            // succeed. Removal refunds by the planted kind and lowers seedCount.
                            if (GameScreen.selectedSeed > 0) {
                                final int cellIndex = GameScreen.cursorTile;
                                final int seedKind = GameScreen.selectedSeed - 1;
                                if (!ActorRegistry.actors[cellIndex].flags[3]) {
                                    if (!GameState.buySeed(seedKind)) {
                                        addMessage("\u65e0\u6cd5\u79cd\u690d\uff0c\u91d1\u5e01\u4e0d\u8db3\u3002");
                                    }
                                    else {
                                        ActorRegistry.actors[cellIndex].flags[0] = false;
                                        ActorRegistry.actors[cellIndex].flags[1] = false;
                                        ActorRegistry.actors[cellIndex].flags[2] = true;
                                        ActorRegistry.actors[cellIndex].flags[3] = true;
                                        ActorRegistry.actors[cellIndex].setKind(seedKind, 0);
                                        ++GameState.seedCount;
                                    }
                                }
                            }
                            else {
                                final int cellIndex = GameScreen.cursorTile;
                                if (ActorRegistry.actors[cellIndex].flags[3]) {
                                    GameState.refundSeed(ActorRegistry.actors[cellIndex].kind);
                                    ActorRegistry.actors[cellIndex].flags[3] = false;
                                    --GameState.seedCount;
                                }
                            }
                        }
                        else if (canStartWave() && isPressed(32768)) {
                            // Any soul still active is printed before the wave starts; startWave
                            // then clears them all.
                            for (int i = 0; i < GameScreen.soulData.length; ++i) {
                                if (GameScreen.soulData[i][0] != 0) {
                                    System.out.println("\u4f1a\u51fa\u73b0\u83ab\u540d\u5176\u5999\u7684\u5b50\u5f39:" + GameScreen.soulData[i][0]);
                                }
                            }
                            GameScreen.cursorTile = 0;
                            startWave();
                        }
                        else if (isPressed(65536)) {
                            GameScreen.cursorTile = 0;
                            GameScreen.plantingStep = 1;
                        }
                        if (canStartWave()) {
                            if (this.blinkOn) {
                                drawSoftKeys("\u5f00\u59cb", "\u8fd4\u56de");
                            }
                            else {
                                drawSoftKeys("\u5c0f\u5f00\u59cb", "\u8fd4\u56de");
                            }
                            if (Timers.isTimeUp(3)) {
                                this.blinkOn = !this.blinkOn;
                            }
                            return;
                        }
                        drawSoftKeys("n\u5f00\u59cb", "\u8fd4\u56de");
                        return;
                    }
                    case 3: {
                        // Slide-out draws the bar at x = -loadStep, so it leaves over 8 frames.
                        Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                        this.drawHud();
                        drawSeedBar(-this.loadStep, 0);
                        GameScreen.world.render();
                        this.loadStep += 6;
                        if (this.loadStep >= 46) {
                            this.loadStep = 0;
                            GameScreen.plantingStep = 4;
                        }
                        return;
                    }
                    case 4: {
                        GameScreen.world.update(true);
                        Level.render(ActorRegistry.camX, ActorRegistry.camY, ActorRegistry.graphics);
                        this.drawHud();
                        GameScreen.world.render();
                        // Defence starts once the camera has stopped moving toward the right end
                        // set by startWave.
                        if (!ActorRegistry.cameraMoved) {
                            GameScreen.plantingStep = 0;
                            GameScreen.levelPhase = 1;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            case 1: {
                this.updateBattle();
                return;
            }
            case 2: {
                // Result screen: seeds planted minus stolen, the quota minus stolen, the bonus,
                // and three rating frames at 92 + rating.
                ActorRegistry.graphics.fillRect(0, 0, 240, 320);
                GraphicsUtil.drawImage(ActorRegistry.graphics, GameScreen.listImage, 0, 54);
                Dialog.drawUiFrame(0, 0, 91);
                Dialog.drawUiFrame(0, 0, 1);
                Dialog.drawUiFrame(0, 0, 95);
                // Shows seedCount − seedsStolen against the level quota.
                GraphicsUtil.drawNumber(ActorRegistry.graphics, this.moneyIcons, GameState.seedCount - GameState.seedsStolen, 150, 91, 12, 12, 0);
                GraphicsUtil.drawNumber(ActorRegistry.graphics, this.moneyIcons, GameState.seedQuota[ActorRegistry.currentLevel % 100] - GameState.seedsStolen, 141, 141, 12, 12, 2);
                GraphicsUtil.drawNumber(ActorRegistry.graphics, this.moneyIcons, GameState.levelBonus(), 138, 243, 12, 12, 2);
                Dialog.drawUiFrame(170, 86, 92 + GameState.harvestRating());
                Dialog.drawUiFrame(170, 135, 92 + GameState.defenseRating());
                Dialog.drawUiFrame(141, 185, 92 + GameState.overallRating());
                // 114720 is 0x1C020, so 5, -5 or either soft-key code continues to the level list.
                if (isPressed(114720)) {
                    GameScreen.listCursor = 0;
                    GameScreen.scrollOffset = 0;
                    ActorRegistry.screen = 51;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Play soft keys, which do nothing while a dialog or message is up. Only on screen 7, -7 opens
     * the tower info screen (upgrade mode 2) and -6 opens the pause menu.
     */
    private void drawGameSoftKeys() {
        if (!ActorRegistry.storyActive && !GameScreen.messageShown) {
            if (!GameScreen.gameLost) {
                drawSoftKeys("\u83dc\u5355", "\u56fe\u9274");
            }
            if (ActorRegistry.screen == 7) {
                if (isPressed(65536)) {
                    TextRenderer.clear(false);
                    ActorRegistry.screen = 52;
                    this.upgradeMode = 2;
                    return;
                }
                if (isPressed(32768)) {
                    openPauseMenu();
                }
            }
        }
    }

    /**
     * Draws the left label at x 0 and the right label at x 198 on the bottom edge. Known labels
     * map to image frames 112..118, and anything else is drawn as text. left must not be null; a
     * null right draws nothing on that side.
     */
    private static void drawSoftKeys(final String left, final String right) {
        if (left.equals("\u5f00\u59cb")) {
            Dialog.drawUiFrame(0, 320, 112);
        }
        else if (left.equals("n\u5f00\u59cb")) {
            Dialog.drawUiFrame(0, 320, 113);
        }
        else if (left.equals("\u8fd4\u56de")) {
            Dialog.drawUiFrame(0, 320, 114);
        }
        else if (left.equals("\u5c0f\u5f00\u59cb")) {
            Dialog.drawUiFrame(0, 320, 115);
        }
        else if (left.equals("\u83dc\u5355")) {
            Dialog.drawUiFrame(0, 320, 116);
        }
        else if (left.equals("\u56fe\u9274")) {
            Dialog.drawUiFrame(0, 320, 117);
        }
        else if (left.equals("\u786e\u5b9a")) {
            Dialog.drawUiFrame(0, 320, 118);
        }
        else {
            TextRenderer.drawText(ActorRegistry.graphics, left, 3, 320 - Fonts.fontHeight, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            if (right.equals("\u5f00\u59cb")) {
                Dialog.drawUiFrame(198, 320, 112);
                return;
            }
            if (right.equals("n\u5f00\u59cb")) {
                Dialog.drawUiFrame(198, 320, 113);
                return;
            }
            if (right.equals("\u8fd4\u56de")) {
                Dialog.drawUiFrame(198, 320, 114);
                return;
            }
            if (right.equals("\u5c0f\u5f00\u59cb")) {
                Dialog.drawUiFrame(198, 320, 115);
                return;
            }
            if (right.equals("\u83dc\u5355")) {
                Dialog.drawUiFrame(198, 320, 116);
                return;
            }
            if (right.equals("\u56fe\u9274")) {
                Dialog.drawUiFrame(198, 320, 117);
                return;
            }
            if (right.equals("\u786e\u5b9a")) {
                Dialog.drawUiFrame(198, 320, 118);
                return;
            }
            // Other right labels are drawn as text, right-aligned with a 2 px margin.
            TextRenderer.drawText(ActorRegistry.graphics, right, 240 - Fonts.font.stringWidth(right) - 2, 320 - Fonts.fontHeight, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws each active soul with its type's image, centred on its position minus the camera.
     */
    private void drawSouls() {
        for (int i = 0; i < GameScreen.soulData.length; ++i) {
            if (GameScreen.soulData[i][0] != 0) {
                final int imageIndex = GameScreen.soulData[i][1];
                final int drawX = GameScreen.soulData[i][2] - ActorRegistry.camX;
                final int drawY = GameScreen.soulData[i][3] - ActorRegistry.camY;
                GraphicsUtil.drawImageAnchored(ActorRegistry.graphics, this.soulImages[imageIndex], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Fills free soul slots with count souls at (x, y). Type 2 aims once and then flies straight
     * (state 3). Types 3 and 4 fly to the gold and leaf counters (states 5 and 6). Other types
     * home on target when count is 1 (state 2), or otherwise fly straight in directions 1..count.
     * Fewer than count spawn when slots run out.
     */
    static void spawnSouls(final int type, final int x, final int y, final int count, final int target, final int value) {
        int spawned = 0;
        for (int i = 0; i < GameScreen.soulData.length; ++i) {
            if (GameScreen.soulData[i][0] == 0) {
                ++spawned;
                int state = count == 1 ? 2 : 1;
                if (type == 2) {
                    state = 3;
                }
                if (type == 3) {
                    state = 5;
                }
                if (type == 4) {
                    state = 6;
                }
                GameScreen.soulData[i][0] = state;
                GameScreen.soulData[i][1] = type;
                GameScreen.soulData[i][2] = x;
                GameScreen.soulData[i][3] = y;
                // In a fan the direction is the running count, so count 8 sends one soul in each
                // direction 1..8.
                GameScreen.soulData[i][4] = count == 1 ? target : spawned;
                // [6] = 8 is the starting speed for homing, aiming and HUD flight. A state 3 soul
                // overwrites [5] and [6] with its fixed step when it aims.
                GameScreen.soulData[i][5] = 4;
                GameScreen.soulData[i][6] = 8;
                GameScreen.soulData[i][7] = value;
                if (spawned == count) {
                    return;
                }
            }
        }
    }

    /**
     * Moves each active soul by its state, applies hits and HUD pickups, and frees souls that hit,
     * arrive or leave the level area. Inside the labelled block, break remove frees the soul, a
     * plain break falls through to the bounds check, and continue skips both.
     */
    private void updateSouls() {
        for (int i = 0; i < GameScreen.soulData.length; ++i) {
            if (GameScreen.soulData[i][0] != 0) {
                remove: {
                    switch (GameScreen.soulData[i][0]) {
                        case 1: {
                            // Straight flight in one of eight directions.
                            switch (GameScreen.soulData[i][4]) {
                                case 1:
                                    GameScreen.soulData[i][3] -= 8;
                                    break;
                                case 2:
                                    GameScreen.soulData[i][3] += 8;
                                    break;
                                case 3:
                                    GameScreen.soulData[i][2] -= 8;
                                    break;
                                case 4:
                                    GameScreen.soulData[i][2] += 8;
                                    break;
                                case 5:
                                    GameScreen.soulData[i][3] += 6;
                                    GameScreen.soulData[i][2] -= 6;
                                    break;
                                case 6:
                                    GameScreen.soulData[i][3] += 6;
                                    GameScreen.soulData[i][2] += 6;
                                    break;
                                case 7:
                                    GameScreen.soulData[i][3] -= 6;
                                    GameScreen.soulData[i][2] += 6;
                                    break;
                                case 8:
                                    GameScreen.soulData[i][3] -= 6;
                                    GameScreen.soulData[i][2] -= 6;
                                    break;
                                default:
                                    break;
                            }
                            this.checkSoulHit(i);
                            break;
                        }
                        case 2: {
                            // Homing on a target enemy.
                            Actor target;
                            // When the target slot is empty or its state is 4 or more, the
                            // soul picks the first live enemy, or vanishes if there is none.
                            if (!(target = ActorRegistry.actors[GameScreen.soulData[i][4]]).flags[3] || target.state >= 4) {
                                int newTarget;
                                if ((newTarget = findTargetEnemy()) < 0) {
                                    GameScreen.soulData[i][0] = 0;
                                    continue;
                                }
                                GameScreen.soulData[i][4] = newTarget;
                            }
                            // Aims 28 px above the target's anchor at speed [6]. The hit box below
                            // matches checkSoulHit's: y up to 40 px above the anchor and x within
                            // 12 px of it.
                            final int[] step = stepToward(ActorRegistry.actors[GameScreen.soulData[i][4]].posX >> 8, (ActorRegistry.actors[GameScreen.soulData[i][4]].posY >> 8) - 28, GameScreen.soulData[i][2], GameScreen.soulData[i][3], GameScreen.soulData[i][6]);
                            GameScreen.soulData[i][2] += step[0];
                            GameScreen.soulData[i][3] += step[1];
                            final int targetX = ActorRegistry.actors[GameScreen.soulData[i][4]].posX >> 8;
                            final int targetY = ActorRegistry.actors[GameScreen.soulData[i][4]].posY >> 8;
                            boolean hit;
                            if (GameScreen.soulData[i][3] > targetY) {
                                hit = false;
                            }
                            else if (GameScreen.soulData[i][3] < targetY - 40) {
                                hit = false;
                            }
                            else if (GameScreen.soulData[i][2] > targetX + 12) {
                                hit = false;
                            }
                            else if (GameScreen.soulData[i][2] < targetX - 12) {
                                hit = false;
                            }
                            else {
                                this.spawnEffect(18, 21, 0, GameScreen.soulData[i][2], GameScreen.soulData[i][3]);
                                hit = true;
                            }
                            if (hit) {
                                ActorRegistry.actors[GameScreen.soulData[i][4]].takeDamage(GameState.getAttackPower(GameScreen.soulData[i][7], 0));
                                break remove;
                            }
                            break;
                        }
                        case 3: {
                            // Aim once, then fly straight (state 4).
                            Actor target;
                            // State 3 retargets like state 2, stores one step in [5], [6] as its
                            // velocity, and becomes state 4.
                            if (!(target = ActorRegistry.actors[GameScreen.soulData[i][4]]).flags[3] || target.state >= 4) {
                                int newTarget;
                                if ((newTarget = findTargetEnemy()) < 0) {
                                    GameScreen.soulData[i][0] = 0;
                                    continue;
                                }
                                GameScreen.soulData[i][4] = newTarget;
                            }
                            final int[] step = stepToward(ActorRegistry.actors[GameScreen.soulData[i][4]].posX >> 8, (ActorRegistry.actors[GameScreen.soulData[i][4]].posY >> 8) - 28, GameScreen.soulData[i][2], GameScreen.soulData[i][3], GameScreen.soulData[i][6]);
                            GameScreen.soulData[i][5] = step[0];
                            GameScreen.soulData[i][6] = step[1];
                            GameScreen.soulData[i][0] = 4;
                            break;
                        }
                        case 4: {
                            GameScreen.soulData[i][2] += GameScreen.soulData[i][5];
                            GameScreen.soulData[i][3] += GameScreen.soulData[i][6];
                            this.checkSoulHit(i);
                            break;
                        }
                        case 5:
                        case 6: {
                            // Collected souls fly to the HUD counters.
                            final int[] offsets = { 4, 25 };
                            final int[] step = stepToward(ActorRegistry.camX + 142 + 8, ActorRegistry.camY + offsets[GameScreen.soulData[i][0] - 5] + 8, GameScreen.soulData[i][2], GameScreen.soulData[i][3], GameScreen.soulData[i][6]);
                            GameScreen.soulData[i][2] += step[0];
                            GameScreen.soulData[i][3] += step[1];
                            // Speed rises by 2 a frame from 8 to 16, so pickups speed up toward
                            // the HUD.
                            if (GameScreen.soulData[i][6] < 16) {
                                GameScreen.soulData[i][6] += 2;
                            }
                            final int hudX = ActorRegistry.camX + 142 + 8;
                            final int hudY = ActorRegistry.camY + offsets[GameScreen.soulData[i][0] - 5] + 8;
                            // Arriving within 16 px on both axes credits the value and frees the
                            // soul.
                            if (!(GameScreen.soulData[i][3] > hudY + 16) && !(GameScreen.soulData[i][3] < hudY - 16) && !(GameScreen.soulData[i][2] >= hudX + 16) && !(GameScreen.soulData[i][2] <= hudX - 16)) {
                                if (GameScreen.soulData[i][0] == 5) {
                                    GameState.addGold(GameState.goldSoulValue(GameScreen.soulData[i][7]));
                                }
                                else {
                                    GameState.addLeafCoins(GameState.leafSoulValue(GameScreen.soulData[i][7]));
                                }
                                GameScreen.soulData[i][0] = 0;
                                continue;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // Souls outside 0..maxCameraX + 240 or 0..maxCameraY + 320 are freed.
                    if (GameScreen.soulData[i][2] >= 0 && GameScreen.soulData[i][2] <= SpriteWorld.maxCameraX + 240 && GameScreen.soulData[i][3] >= 0 && GameScreen.soulData[i][3] <= SpriteWorld.maxCameraY + 320) {
                        continue;
                    }
                }
                GameScreen.soulData[i][0] = 0;
            }
        }
    }

    /**
     * Returns one step from (x, y) toward the target. The longer axis moves by speed; the shorter
     * moves by its distance divided by the steps left on the longer axis, capped at speed. For
     * example, from (0, 0) to (100, 30) at speed 8: steps = 100 / 8 = 12, other = 30 / 12 = 2,
     * result (8, 2).
     */
    private static int[] stepToward(final int targetX, final int targetY, int x, int y, int speed) {
        final int[] step = { 0, 0 };
        final int dx = Math.abs(x - targetX);
        final int dy = Math.abs(y - targetY);
        if (dx > dy) {
            int steps;
            if ((steps = dx / speed) == 0) {
                steps = 1;
            }
            int other;
            if ((other = dy / steps) > speed) {
                other = speed;
            }
            // Within speed of the target on the longer axis, that axis gets a step of 0, so the
            // soul stops there rather than overshooting. x and y are local copies, so only the
            // returned step changes.
            if (Math.abs(x - targetX) < speed) {
                x = targetX;
                speed = 0;
            }
            step[0] = x < targetX ? speed : -speed;
            step[1] = y < targetY ? other : -other;
        }
        else {
            int steps;
            if ((steps = dy / speed) == 0) {
                steps = 1;
            }
            int other;
            if ((other = dx / steps) > speed) {
                other = speed;
            }
            if (Math.abs(y - targetY) < speed) {
                y = targetY;
                speed = 0;
            }
            step[1] += y < targetY ? speed : -speed;
            step[0] += x < targetX ? other : -other;
        }
        return step;
    }

    /**
     * Searches by recursion for the first free actor slot from slot up to 27 and starts an effect
     * of the given kind and state at pixel (x, y). Returns the slot, or -1 with a console note
     * when every slot up to 27 is busy.
     */
    private int spawnEffect(final int slot, final int kind, final int state, final int x, final int y) {
        if (slot > 27) {
            System.out.println("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            return -1;
        }
        if (ActorRegistry.actors[slot].flags[3]) {
            return this.spawnEffect(slot + 1, kind, state, x, y);
        }
        ActorRegistry.actors[slot].flags[0] = false;
        ActorRegistry.actors[slot].flags[1] = false;
        ActorRegistry.actors[slot].flags[2] = true;
        ActorRegistry.actors[slot].flags[3] = true;
        ActorRegistry.actors[slot].posX = x << 8;
        ActorRegistry.actors[slot].posY = y << 8;
        ActorRegistry.actors[slot].setKind(kind, state);
        return slot;
    }

    /**
     * Tests the soul against live enemies in slots 8..16 (state below 4), lowest slot first. The
     * first enemy whose box contains the soul takes its damage, the soul is freed and an effect
     * spawns.
     */
    private void checkSoulHit(final int soul) {
        for (int i = 8; i < 17; ++i) {
            Actor enemy;
            if ((enemy = ActorRegistry.actors[i]).flags[3] && enemy.state < 4) {
                final int enemyX = enemy.posX >> 8;
                final int enemyY = enemy.posY >> 8;
                if (GameScreen.soulData[soul][3] <= enemyY && GameScreen.soulData[soul][3] >= enemyY - 40 && GameScreen.soulData[soul][2] <= enemyX + 12 && GameScreen.soulData[soul][2] >= enemyX - 12) {
                    GameScreen.soulData[soul][0] = 0;
                    enemy.takeDamage(GameState.getAttackPower(GameScreen.soulData[soul][7], 0));
                    this.spawnEffect(18, 21, 0, GameScreen.soulData[soul][2], GameScreen.soulData[soul][3]);
                    return;
                }
            }
        }
    }

    /**
     * Returns the lowest enemy slot in 8..16 that is live with state below 4, or -1.
     */
    static int findTargetEnemy() {
        for (int i = 8; i < 17; ++i) {
            Actor enemy;
            if ((enemy = ActorRegistry.actors[i]).flags[3] && enemy.state < 4) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exit screen (100) over boxImage. Page 0 asks to quit: -6 goes to page 1 and -7 returns to
     * the title. Page 1 ends the game on either key, and -6 also opens moreGamesUrl. Page 2 opens
     * the link and quits on -6, or returns to the title on -7. Screen 0 stops runLoop.
     */
    private void drawExitScreen() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 0);
        ActorRegistry.graphics.drawImage(GameScreen.boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (this.exitState) {
            case 0: {
                TextRenderer.drawText(ActorRegistry.graphics, "\u786e\u8ba4\u9000\u51fa\uff1f", -1, 320 - Fonts.fontHeight >> 1, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                drawSoftKeys("\u662f", "\u5426");
                if (isPressed(32768)) {
                    this.exitState = 1;
                    break;
                }
                if (isPressed(65536)) {
                    ActorRegistry.screen = 5;
                    GameScreen.boxImage = null;
                    System.gc();
                    break;
                }
                break;
            }
            case 1: {
                ActorRegistry.graphics.drawImage(GameScreen.boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(ActorRegistry.graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", -1, (320 - Fonts.fontHeight >> 1) - Fonts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(ActorRegistry.graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", -1, 320 - Fonts.fontHeight >> 1, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(ActorRegistry.graphics, "wap.games.example", -1, (320 - Fonts.fontHeight >> 1) + Fonts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                drawSoftKeys("\u786e\u8ba4", "\u9000\u51fa");
                if (isPressed(32768)) {
                    ActorRegistry.screen = 0;
                    try {
                        cMIDlet.instance.platformRequest(this.moreGamesUrl);
                    }
                    catch (Exception ex) {}
                    break;
                }
                if (isPressed(65536)) {
                    ActorRegistry.screen = 0;
                    break;
                }
                break;
            }
            case 2: {
                ActorRegistry.graphics.drawImage(GameScreen.boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(ActorRegistry.graphics, "\u8bbf\u95ee\u201c\u66f4\u591a\u6e38\u620f\u201d", -1, (320 - Fonts.fontHeight >> 1) - Fonts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(ActorRegistry.graphics, "\u4f1a\u9000\u51fa\u7a0b\u5e8f\uff0c", -1, 320 - Fonts.fontHeight >> 1, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(ActorRegistry.graphics, "\u662f\u5426\u7ee7\u7eed?", -1, (320 - Fonts.fontHeight >> 1) + Fonts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                drawSoftKeys("\u786e\u8ba4", "\u53d6\u6d88");
                if (isPressed(32768)) {
                    ActorRegistry.screen = 0;
                    try {
                        cMIDlet.instance.platformRequest("http://games.example/gamecms/go/jpgd");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (isPressed(65536)) {
                    ActorRegistry.screen = 5;
                    GameScreen.boxImage = null;
                    System.gc();
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reloads the backdrop the loading screen freed, then shows the exit screen at page state.
     */
    private void openExitMenu(final int state) {
        GameScreen.boxImage = ImageLoader.load("/bk.png");
        ActorRegistry.screen = 100;
        this.exitState = state;
    }

    /**
     * Loads the logo pieces, plays a one-shot jingle when sound is on, and starts the logo screen.
     * A failed load leaves that piece and those after it unloaded.
     */
    private void loadLogoImages() {
        try {
            this.logoMain = Image.createImage("/logo_m.png");
            this.logoSmall = Image.createImage("/logo_s.png");
            this.logoCorner = Image.createImage("/logo_c.png");
            this.logoBackground = Image.createImage("/logo_bg.png");
            this.logoText1 = Image.createImage("/logo_t1.png");
            this.logoText2 = Image.createImage("/logo_t2.png");
            this.logoUp = Image.createImage("/logo_up.png");
            this.logoMiddle = Image.createImage("/logo_middle.png");
            this.logoDown = Image.createImage("/logo_down.png");
        }
        catch (IOException ex) {}
        if (ActorRegistry.soundOn) {
            GameScreen.soundPlayer.play("sound1", false, 1);
        }
        ActorRegistry.screen = 1;
    }

    /**
     * Drops the logo pieces when the animation ends and asks for a garbage collection.
     */
    private void releaseLogoImages() {
        this.logoMain = null;
        this.logoSmall = null;
        this.logoCorner = null;
        this.logoBackground = null;
        this.logoText1 = null;
        this.logoText2 = null;
        this.logoUp = null;
        this.logoMiddle = null;
        this.logoDown = null;
        System.gc();
    }

    /**
     * Title (5): the backdrop, a 27 px strip of the entry labels cut at row selectedIndex - 1, and
     * two wobbling arrows. Confirm acts on entries 1..6: save screen, link warning, settings pages
     * 2..4, exit prompt.
     */
    private void drawTitleScreen() {
        GraphicsUtil.fillColor(ActorRegistry.graphics, 16711680);
        GraphicsUtil.fillArea(ActorRegistry.graphics, 0, 0, 240, 320);
        ActorRegistry.graphics.drawImage(GameScreen.splashImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawRegion(ActorRegistry.graphics, GameScreen.splashImages[3], 66, 247, 108, 27, 0, (ActorRegistry.selectedIndex - 1) * 27);
        GraphicsUtil.drawImage(ActorRegistry.graphics, GameScreen.splashImages[4], 50 - this.splashFrame / 3 % 3, 252);
        GraphicsUtil.drawRegion(ActorRegistry.graphics, GameScreen.splashImages[4], 180 + this.splashFrame / 3 % 3, 252, 12, 17, 0, 0);
        ++this.splashFrame;
        this.splashFrame %= 12;
        if (isPressed(49184)) {
            switch (ActorRegistry.selectedIndex) {
                case 1: {
                    // Each slot's save status is queried before the save screen opens.
                    for (int i = 0; i < GameState.saveExists.length; ++i) {
                        GameState.hasSave(i);
                    }
                    ActorRegistry.screen = 18;
                    break;
                }
                case 2: {
                    this.openExitMenu(2);
                    break;
                }
                case 3:
                case 4:
                case 5: {
                    ActorRegistry.subState = 0;
                    this.settingsPage = (byte)(ActorRegistry.selectedIndex - 1);
                    ActorRegistry.screen = 11;
                    break;
                }
                case 6: {
                    this.openExitMenu(0);
                    break;
                }
                default:
                    break;
            }
            // subState and popupState reset after any confirm, so the next screen opens in its
            // first state.
            ActorRegistry.subState = 0;
            GameScreen.popupState = 0;
        }
        if (isPressed(5140)) {
            --ActorRegistry.selectedIndex;
            if (ActorRegistry.selectedIndex < 1) {
                ActorRegistry.selectedIndex = this.mainMenuLabels.length;
            }
        }
        else if (isPressed(10560)) {
            ++ActorRegistry.selectedIndex;
            if (ActorRegistry.selectedIndex > this.mainMenuLabels.length) {
                ActorRegistry.selectedIndex = 1;
            }
        }
    }

    /**
     * Centres the entries in a 139 px band starting at y 96. With 4 items the rows are 139 / 4 =
     * 34 px apart, at 96, 130, 164 and 198 plus the text centring offset. The selected row uses
     * the other colour value.
     */
    private static void drawOptionList(final String[] options, final int selected, final boolean unused1, final boolean unused2) {
        final int itemHeight = 139 / options.length;
        for (int i = 0; i < options.length; ++i) {
            if (selected == i) {
                TextRenderer.drawText(ActorRegistry.graphics, options[i], -1, 96 + i * itemHeight + (22 - Fonts.fontHeight >> 1), 1778207, 16769321, Graphics.TOP | Graphics.LEFT);
            }
            else {
                TextRenderer.drawText(ActorRegistry.graphics, options[i], -1, 96 + i * itemHeight + (22 - Fonts.fontHeight >> 1), 1778207, 16777215, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Returns to the title with entry 1 selected and the menu track playing, clearing inLevel and
     * loadStep.
     */
    private void resetToMenu() {
        ActorRegistry.subState = 0;
        ActorRegistry.selectedIndex = 1;
        this.inLevel = false;
        this.loadStep = 0;
        playBgm(0);
        ActorRegistry.screen = 5;
    }

    /**
     * Clears play flags, counters and GameState before a load or a new game; currentLevel 0 means
     * no level has been chosen yet.
     */
    private void resetGame(final boolean unused) {
        GameScreen.gameLost = false;
        ActorRegistry.storyActive = false;
        GameScreen.messageShown = false;
        GameScreen.helperIndex = 0;
        this.loadStep = 0;
        ActorRegistry.currentLevel = 0;
        this.menuIndex = 0;
        GameScreen.stateChanged = false;
        GameState.reset();
    }

    private static void startDialog(final int id) {
        if (!ActorRegistry.storyActive) {
            GameScreen.dialogLine = 0;
            GameScreen.dialogId = id;
            ActorRegistry.storyActive = true;
            TextRenderer.clear(false);
            GameScreen.dialogLines = Labels.dialogs[GameScreen.dialogId];
        }
    }

    /**
     * Draws the helper portrait and dialog box, with the current line wrapped into two font
     * heights. Confirm after the page is fully shown moves to the next line; past the last line
     * the dialog ends and storyActive clears.
     */
    private static void drawDialog() {
        if (!ActorRegistry.storyActive) {
            return;
        }
        Dialog.drawUiFrame(240, 244, 109 + GameScreen.helperIndex);
        Dialog.drawUiFrame(0, 320, 111);
        GraphicsUtil.clipReset(ActorRegistry.graphics);
        TextRenderer.drawWrapped(ActorRegistry.graphics, GameScreen.dialogLines[GameScreen.dialogLine], 0, 8, 256, 224, Fonts.fontHeight << 1);
        if (isPressed(49184) && TextRenderer.isPageDone()) {
            TextRenderer.clear(false);
            ++GameScreen.dialogLine;
            System.gc();
            if (GameScreen.dialogLine >= GameScreen.dialogLines.length) {
                GameScreen.dialogLine = 0;
                ActorRegistry.storyActive = false;
                GameScreen.dialogLines = null;
            }
        }
    }
}
