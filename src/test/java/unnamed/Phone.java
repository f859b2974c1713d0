package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The phone for the tests: MicroEmulator without a window (what its Headless front end does), on the
 * 240x320 "large" device, record stores in memory. The MIDlet class is loaded by the system class
 * loader (--usesystemclassloader), so the game's statics seen by a test are the ones the MIDlet runs.
 */
public final class Phone {
    /**
     * Key codes of the emulated device: arrows, fire, and the left and right soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
    /** Frames painted to the emulated display (one per repaint of the game loop). */
    public static volatile int painted;
    /** The last URL the MIDlet passed to platformRequest. */
    public static volatile String url;
    /** Where the record stores live: "memory", or "file" (MicroEmulator's folder on disk). */
    public static String rms = "memory";
    static final NoUiDisplayComponent display = new NoUiDisplayComponent();

    /** Starts main.cMIDlet as the phone would and waits for its first drawn frame. */
    public static void start() {
        // Set before MicroEmulator's J2SE classes touch AWT, so nothing tries to open a window.
        System.setProperty("java.awt.headless", "true");
        display.addDisplayRepaintListener(image -> painted++);
        EmulatorContext context = new EmulatorContext() {
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // Keeps the URL for the tests; false tells the MIDlet it need not exit before the
            // request is handled.
            public boolean platformRequest(String u) { url = u; return false; }
        };
        Common emulator = new Common(context);
        // The large device's descriptor gives the 240x320 screen the tests draw and read.
        emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", rms,
                "--device", "org/microemu/device/large/device.xml", "main.cMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        // painted counts repaints, so a first frame means the game loop is running.
        waitFor("the first frame", () -> painted > 0, 10000);
    }

    /**
     * One tap of a key (codes above, digits 48..57) as the phone delivers it: pressed and released
     * through MicroEmulator's display, on its event thread, between two frames; then two frames pass.
     */
    public static void press(int key) {
        // One frame first, so the tap falls between frames; two after, so the game has handled it
        // before the caller checks.
        frames(1);
        DisplayAccess phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        phone.keyPressed(key);
        // Released at once, so the key never repeats; holding a key needs its own press and
        // release with frames between.
        phone.keyReleased(key);
        frames(2);
    }

    /** A touch at x, y of the screen (pressed and released), between two frames; then two frames pass. */
    public static void touch(int x, int y) {
        frames(1);
        DisplayAccess phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        phone.pointerPressed(x, y);
        phone.pointerReleased(x, y);
        frames(2);
    }

    /** Starts the MIDlet, turns sound off at the prompt and waits for the title menu. */
    public static void toTitle() {
        start();
        // Right soft at the sound prompt keeps sound off.
        press(SOFT_R);
        waitScreen(5, 30000);
    }

    /** From the title menu: a new game in the empty save slot, the first helper, the challenge menu. */
    public static void toChallengeMenu() {
        // Save slot (18), new-game prompt, confirm to screen 50; then the first helper leads to
        // the challenge menu (12).
        press(FIRE, FIRE, FIRE);
        waitScreen(50, 3000);
        press(FIRE);
        waitScreen(12, 3000);
    }

    /** From the challenge menu: level select, level index (unlocked by the caller), until it runs. */
    public static void toLevel(int index) {
        press(FIRE);
        waitScreen(51, 3000);
        // One down per index; the list stops at the last unlocked level, so an index past it lands
        // short.
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
        // Loading the map, scripts and images can take long, hence 20 seconds.
        waitScreen(7, 20000);
    }

    /** From start to level 100's defence: dialogs closed, four crops planted, the waves started. */
    public static void toFirstLevelDefence() {
        toTitle();
        toChallengeMenu();
        toLevel(0);
        closeDialogs();
        waitFor("seed list", () -> GameScreen.plantingStep == 1, 5000);
        closeDialogs();
        // The first level needs four crops before left soft starts the waves.
        press(DOWN, FIRE, FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE, SOFT_L); // four crops, start
        waitFor("defence", () -> GameScreen.levelPhase == 1 && GameScreen.defenceStep == 1, 10000);
        closeDialogs();
    }

    /** Confirms the tutorial dialog until none is open (and at least one frame passes). */
    public static void closeDialogs() {
        frames(1);
        // At most 40 taps, so a dialog that never closes cannot keep the test here.
        for (int i = 0; i < 40 && ActorRegistry.storyActive; i++) {
            press(FIRE);
        }
    }

    /** A private field of the game's class c (owner null for a static one). */
    public static Object field(Class<?> c, Object owner, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            // setAccessible lets the tests read private game state without any change to the game.
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the keys in turn. */
    public static void press(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    /** Waits until n more frames are painted (or n seconds pass, if the loop stands still). */
    public static void frames(int n) {
        // Also ends after one second a frame, so a loop that stands still cannot block the test
        // forever.
        long end = System.currentTimeMillis() + 1000L * n;
        // The target counts from painted now; painted is volatile because the repaint thread
        // writes it.
        for (int target = painted + n; painted < target && System.currentTimeMillis() < end; ) {
            sleep(5);
        }
    }

    /** Waits until ActorRegistry.screen is the given screen; fails after the timeout. */
    public static void waitScreen(int screen, long timeoutMs) {
        waitFor("screen " + screen, () -> ActorRegistry.screen == screen, timeoutMs);
    }

    /** Waits until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen is " + ActorRegistry.screen);
            }
            sleep(5);
        }
    }

    /** The phone's screen as last painted (the emulated display, 240x320). */
    public static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
    }

    /** How many colours the screen shows (1 for a blank screen). */
    public static int colours() {
        return colours(0, 0, 240, 320);
    }

    /** How many colours the screen shows in the w x h box at x, y. */
    public static int colours(int left, int top, int w, int h) {
        BufferedImage image = screen();
        Set<Integer> seen = new HashSet<>();
        // Every second pixel each way, a quarter of the box, is enough to tell a blank screen from
        // a drawn one.
        for (int y = top; y < top + h; y += 2) {
            for (int x = left; x < left + w; x += 2) {
                seen.add(image.getRGB(x, y));
            }
        }
        return seen.size();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
