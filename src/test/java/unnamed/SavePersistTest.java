package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.microemu.app.Config;

/**
 * A save the game writes with record stores on disk is read back by a new JVM (the MIDlet
 * restarted) through the title's save slot. MicroEmulator keeps the stores in
 * ~/.microemulator/suite-null/NAME.rs (no suite name when a MIDlet class is started directly).
 */
public class SavePersistTest {
    /**
     * MicroEmulator's store folder; clean empties it before and after, so a save left from another
     * run cannot make the test pass.
     */
    static final File FOLDER = new File(Config.getConfigPath(), "suite-null");

    static void clean() {
        File[] files = FOLDER.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        FOLDER.delete();
    }

    /** The restarted phone: title, save slot, load, confirm; prints what it loaded. */
    public static void main(String[] args) {
        try {
            // Stores on disk, so the save the test's JVM wrote is there to read.
            rms = "file";
            toTitle();
            // Save slot, load or delete, load, confirm, as SaveSlotTest steps through them.
            press(FIRE, FIRE, FIRE, FIRE);
            waitScreen(51, 5000);
            System.out.println("LOADED " + GameState.gold + " " + GameState.levelUnlocked[3] + " " + GameState.towerLevels[2]);
        } finally {
            // Exits even on failure, so the waiting test sees the process end instead of running
            // out its 90 seconds.
            System.exit(0);
        }
    }

    @Test
    public void saveOnDiskIsLoadedAfterARestart() throws Exception {
        clean();
        try {
            rms = "file";
            toTitle();
            toChallengeMenu();
            GameState.gold = 777;
            GameState.levelUnlocked[3] = true;
            GameState.towerLevels[2] = 5;
            press(FIRE); // level select writes the save
            waitScreen(51, 3000);
            assertTrue(new File(FOLDER, "garden1.rs").isFile());
            // A new JVM on the same class path runs main above; its output goes to a file in the
            // folder clean removes.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                    "-cp", System.getProperty("java.class.path"), getClass().getName())
                    .redirectErrorStream(true).redirectOutput(new File(FOLDER, "out.txt")).start();
            assertTrue("the restarted phone ends", p.waitFor(90, TimeUnit.SECONDS));
            String out = new String(Files.readAllBytes(new File(FOLDER, "out.txt").toPath()), "UTF-8");
            // main prints gold, level 3 unlocked and tower 2's level, the three values set before
            // the save.
            assertTrue(out, out.contains("LOADED 777 true 5"));
        } finally {
            clean();
        }
    }
}
