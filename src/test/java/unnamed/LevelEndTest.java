package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * On level 100: once the last wave is over, the end and unlock dialogs, the seed and tower
 * unlock messages, harvest and bonus, the next level unlocked and saved, the result screen with
 * its ratings, and back to level select.
 */
public class LevelEndTest {
    static Object field(String name) {
        return Phone.field(GameScreen.class, null, name);
    }

    @Test
    public void lastWaveEndsTheLevelWithUnlocksHarvestAndSave() throws Exception {
        toFirstLevelDefence();
        // only the last animal of the last wave is left to come
        GameState.waveIndex = GameState.waveCounts[0] - 1;
        // Five have spawned and five are gone, so one animal is left.
        GameState.spawnedThisWave = 5;
        GameState.goneThisWave = 5;
        press(DOWN, FIRE, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, DOWN, FIRE); // towers on cells 29, 30, 31
        waitFor("level end", () -> GameScreen.defenceStep == 7, 30000);
        // A soul has landed once its first entry is 0.
        waitFor("souls landed", () -> {
            for (int[] soul : GameScreen.soulData) {
                if (soul[0] != 0) {
                    return false;
                }
            }
            return true;
        }, 10000);
        // Gold is taken after the souls are paid, so only harvest and bonus remain to be added.
        int gold = GameState.gold;
        Set<Object> dialogs = new HashSet<>(), messages = new HashSet<>();
        // At most 80 presses; the loop records the dialog ids and the head of each message shown
        // along the way.
        for (int i = 0; i < 80 && GameScreen.levelPhase != 2; i++) {
            if (ActorRegistry.storyActive) {
                dialogs.add(field("dialogId"));
            }
            if ((Boolean) field("messageShown")) {
                messages.add(((Object[]) field("messageQueue"))[0]);
            }
            press(FIRE);
        }
        assertEquals(2, GameScreen.levelPhase);
        assertEquals(new HashSet<Object>(java.util.Arrays.asList(4, 5)), dialogs);
        assertEquals(3, messages.size()); // new seed, new tower, its text; "next level" waits
        assertTrue(GameState.seedUnlocked[2] && GameState.towerUnlocked[2] && GameState.levelUnlocked[1]);
        // Four crops are harvested, plus the level bonus.
        assertEquals(gold + 4 * GameState.getHarvestPrice(0) + GameState.levelBonus(), GameState.gold);
        RecordStore rs = RecordStore.openRecordStore("garden1", false);
        DataInputStream save = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Skips the leading long and the flag after gold; the flag after that must be set.
        save.readLong();
        assertEquals(GameState.gold, save.readInt());
        save.readBoolean();
        assertTrue(save.readBoolean());
        assertEquals(2, GameState.overallRating()); // every crop kept
        frames(2);
        // The result screen is drawn in more than one colour.
        assertTrue(colours() > 1);
        // had 8 crops been planted and 5 stolen, the quota less the stolen would be below 0
        GameState.seedCount = 8;
        GameState.seedsStolen = GameState.seedQuota[0] + 1;
        frames(2);
        // Fire leaves the result screen for level select, screen 51.
        press(FIRE);
        assertEquals(51, ActorRegistry.screen);
    }
}
