package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.rms.RecordStore;

/**
 * The game's rules: money, unlocks, tower levels, the level tables, and the save in record
 * stores. Levels are 100..108, indexed by currentLevel % 100; 8 is the extreme mode.
 */
public final class GameState {

    static int gold;
    static int leafCoins;
    // Crops planted this level, and crops stolen (the level is lost once every crop is gone).
    static int seedCount;
    static int seedsStolen;
    // Animals spawned in this wave, and those that died or escaped (the wave ends at 6).
    static int spawnedThisWave;
    static int waveIndex;
    static int goneThisWave;

    // Level tables, one entry per level index 0..8. Each wave is 6 animals of one kind.
    static int[] waveCounts = { 2, 3, 3, 4, 4, 5, 5, 6, 6 };
    /**
     * Row i has waveCounts[i] entries, one animal kind per wave; values stay in 12..18 so maxHp
     * can index them.
     */
    static int[][] waveSpawns = {
        { 12, 12 },
        { 12, 13, 13 },
        { 12, 13, 14 },
        { 13, 14, 14, 15 },
        { 13, 14, 15, 16 },
        { 14, 15, 15, 16, 17 },
        { 14, 15, 16, 17, 17 },
        { 15, 16, 17, 17, 18, 18 },
        { 16, 17, 17, 18, 18, 18 } };
    static int[] spawnX = { 448, 448, 448, 448, 448, 448, 448, 448, 448 };
    static int[] seedQuota = { 4, 4, 5, 5, 6, 6, 7, 7, 8 };
    // The level's enemy total, waveCounts * 6; crops grow at 1/4, 1/2 and 3/4 of it.
    static int[] enemyTotals = { 12, 18, 18, 24, 24, 30, 30, 36, 36 };

    // Unlocks and tower levels. Seed index 0 and tower index 0 are the dig and remove entries.
    static boolean[] levelUnlocked = new boolean[9];
    static boolean[] seedUnlocked = new boolean[6];
    static boolean[] towerUnlocked = new boolean[8];
    /**
     * Tower kind k reads towerLevels[k - 4]; kinds 5..11 use indices 1..7, and index 0 is the
     * remove entry.
     */
    static int[] towerLevels = new int[8];

    // Save slots: the slot menu shows slot 1.
    static boolean[] saveExists = new boolean[2];
    static int[] saveMonths = new int[2];
    static int[] saveDays = new int[2];
    static int[] saveHours = new int[2];
    static int[] saveMinutes = new int[2];
    static String savePrefix = "garden";

    // Crop kinds 0..4: seed price and harvest price in gold.
    private static final int[] SEED_PRICE = { 20, 40, 60, 80, 100 };
    private static final int[] HARVEST_PRICE = { 50, 100, 150, 200, 260 };
    // Tower kinds 5..11: cost in leaf coins, attack at level 1, attack gained per level.
    private static final int[] TOWER_COST = { 50, 60, 80, 100, 120, 150, 200 };
    private static final int[] ATTACK = { 10, 6, 8, 12, 8, 150, 0 };
    private static final int[] ATTACK_UP = { 2, 1, 1, 3, 1, 20, 0 };
    // Upgrade cost per tower level in gold, index as towerLevels.
    private static final int[] UPGRADE_COST = { 0, 100, 150, 150, 200, 200, 300, 400 };
    // Animal kinds 12..18: hit points.
    private static final int[] MAX_HP = { 40, 60, 90, 130, 180, 240, 320 };

    static {
        reset();
    }

    static void addGold(int n) {
        gold += n;
    }

    static void addLeafCoins(int n) {
        leafCoins += n;
    }

    static void spendGold(int n) {
        gold -= n;
    }

    static boolean canAfford(int n) {
        return gold >= n;
    }

    // Pays the seed price when gold suffices.
    static boolean buySeed(int kind) {
        if (gold < SEED_PRICE[kind]) {
            return false;
        }
        gold -= SEED_PRICE[kind];
        return true;
    }

    static void refundSeed(int kind) {
        gold += SEED_PRICE[kind];
    }

    static int getSeedPrice(int kind) {
        return SEED_PRICE[kind];
    }

    static int getHarvestPrice(int kind) {
        return HARVEST_PRICE[kind];
    }

    // Pays the tower cost in leaf coins when they suffice.
    static boolean buyTower(int kind) {
        if (leafCoins < towerCost(kind)) {
            return false;
        }
        leafCoins -= towerCost(kind);
        return true;
    }

    static int towerCost(int kind) {
        return TOWER_COST[kind - 5];
    }

    // Attack of tower kind 5..11 at its level plus `plus` (1 shows the value after upgrading).
    static int getAttackPower(int kind, int plus) {
        // ATTACK is indexed by kind - 5 but towerLevels by kind - 4; e.g. kind 5 at level 1 gives
        // 10, with plus 1 gives 12.
        return ATTACK[kind - 5] + ATTACK_UP[kind - 5] * (towerLevels[kind - 4] - 1 + plus);
    }

    static int getPlantLevel(int i) {
        return towerLevels[i];
    }

    static int getUpgradeCost(int i) {
        return UPGRADE_COST[i] * towerLevels[i];
    }

    static int maxHp(int kind) {
        return MAX_HP[kind - 12];
    }

    // A slowed animal moves at 49% of its step at level 1, 1% slower per level of tower 7.
    static int slowedStep(int step) {
        // Integer division rounds down: step 8 at level 1 gives 8 * 49 / 100 = 3; a level of 50 or
        // more gives 0 or less.
        return step * (50 - towerLevels[3]) / 100;
    }

    // Burn damage per tick: 10 per level of tower 9.
    static int burnDamage() {
        return 10 * towerLevels[5];
    }

    // Atom bomb cooldown in 80 ms frames: 20 s, 0.5 s (6 frames) less per level, at least 2 s.
    static int bombCooldown() {
        // e.g. level 5 gives 250 - 24 = 226 frames; the 25-frame floor is reached at level 39.
        return Math.max(25, 250 - 6 * (towerLevels[6] - 1));
    }

    // Frames between instant kills of tower 11: 16 s, 0.5 s less per level, at least 2 s.
    static int eaterCooldown() {
        return Math.max(25, 200 - 6 * (towerLevels[7] - 1));
    }

    static boolean effectsEnabled() {
        return true;
    }

    /**
     * Kind 12 gives 5 gold, kind 18 gives 35.
     */
    static int goldSoulValue(int kind) {
        return 5 + 5 * (kind - 12);
    }

    /**
     * Kind 12 gives 10 leaf coins, kind 18 gives 22.
     */
    static int leafSoulValue(int kind) {
        return 10 + 2 * (kind - 12);
    }

    static int levelBonus() {
        // e.g. level 103 gives 100 + 150 = 250.
        return 100 + 50 * (ActorRegistry.currentLevel % 100);
    }

    // Ratings 0..2: crops kept against the quota, crops lost, and the two together.
    static int harvestRating() {
        final int kept = seedCount - seedsStolen;
        final int quota = seedQuota[ActorRegistry.currentLevel % 100];
        // With quota 4: keeping 4 rates 2, keeping 2 or 3 rates 1, keeping 1 or none rates 0.
        return kept >= quota ? 2 : kept * 2 >= quota ? 1 : 0;
    }

    static int defenseRating() {
        // A loss of fewer than half the planted crops still rates 1.
        return seedsStolen == 0 ? 2 : seedsStolen * 2 < seedCount ? 1 : 0;
    }

    static int overallRating() {
        // Integer division rounds down, so ratings 2 and 1 give 1.
        return (harvestRating() + defenseRating()) / 2;
    }

    // New game: start gold, level 100, the first seed and tower, every tower at level 1.
    static void reset() {
        // Only gold, unlocks and tower levels are set here; leaf coins and the level counters keep
        // their values.
        gold = 300;
        for (int i = 0; i < 9; ++i) {
            levelUnlocked[i] = i == 0;
        }
        for (int i = 0; i < 6; ++i) {
            seedUnlocked[i] = i < 2;
        }
        for (int i = 0; i < 8; ++i) {
            towerUnlocked[i] = i < 2;
            towerLevels[i] = 1;
        }
    }

    static boolean hasSave(int slot) {
        // Cleared first, so a missing or empty store, or any failure while reading, reports no
        // save.
        saveExists[slot] = false;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(savePrefix + slot, false);
            if (rs.getNumRecords() > 0) {
                // Record stores number records from 1, so record 1 is the only one store ever
                // writes.
                stamp(slot, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readLong());
            }
        }
        catch (Exception ex) {}
        // When the open failed, rs is null; close swallows the resulting exception.
        close(rs);
        return saveExists[slot];
    }

    // One record: time, gold, unlocks, tower levels.
    static void writeSave(int slot) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            final long now = System.currentTimeMillis();
            out.writeLong(now);
            out.writeInt(gold);
            for (int i = 0; i < 9; ++i) {
                out.writeBoolean(levelUnlocked[i]);
            }
            for (int i = 0; i < 6; ++i) {
                out.writeBoolean(seedUnlocked[i]);
            }
            for (int i = 0; i < 8; ++i) {
                out.writeBoolean(towerUnlocked[i]);
                out.writeInt(towerLevels[i]);
            }
            store(savePrefix + slot, bytes.toByteArray());
            stamp(slot, now);
        }
        catch (Exception ex) {}
    }

    // Writes the save and, in the gate store, the level in progress.
    static void saveGame(int slot) {
        writeSave(slot);
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(ActorRegistry.currentLevel);
            // e.g. slot 1 is stored as "garden" + "gate" + "1".
            store(savePrefix + "gate" + slot, bytes.toByteArray());
        }
        catch (Exception ex) {}
    }

    // Restores what writeSave wrote; a missing save leaves the state as it is.
    static void loadSave(int slot) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(savePrefix + slot, false);
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            stamp(slot, in.readLong());
            gold = in.readInt();
            for (int i = 0; i < 9; ++i) {
                levelUnlocked[i] = in.readBoolean();
            }
            for (int i = 0; i < 6; ++i) {
                seedUnlocked[i] = in.readBoolean();
            }
            for (int i = 0; i < 8; ++i) {
                towerUnlocked[i] = in.readBoolean();
                towerLevels[i] = in.readInt();
            }
        }
        catch (Exception ex) {}
        close(rs);
    }

    private static void store(String name, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // One record per store: the first write adds it, later writes overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                rs.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception ex) {}
        close(rs);
    }

    private static void close(RecordStore rs) {
        try {
            rs.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    // Marks the slot as saved and fills its time fields from the saved time.
    private static void stamp(int slot, long time) {
        // Calendar.getInstance uses the device's default time zone.
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        saveExists[slot] = true;
        // Calendar.MONTH counts from 0, hence the +1.
        saveMonths[slot] = c.get(Calendar.MONTH) + 1;
        saveDays[slot] = c.get(Calendar.DAY_OF_MONTH);
        saveHours[slot] = c.get(Calendar.HOUR_OF_DAY);
        saveMinutes[slot] = c.get(Calendar.MINUTE);
    }
}
