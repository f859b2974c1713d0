package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * Levels 100..108 through LevelLoader: a map wider than the screen, tower cells from slot 28 up to
 * the cursor limit, path triggers after them; an animal spawned at (spawnX, 320) follows the
 * triggers (SpriteWorld.update, the game's own step) down the crop field at x 81 to a planted crop.
 */
public class LevelDataTest {
    @Test
    public void everyLevelLoadsAndItsPathLeadsAnAnimalToTheCrops() throws Exception {
        // The 22 animations are loaded first because setKind reads ActorRegistry.animations.
        ActorRegistry.animations = new SpriteData[22];
        for (int i = 0; i < 22; i++) {
            ActorRegistry.animations[i] = new SpriteData();
            ActorRegistry.animations[i].load(new DataInputStream(getClass().getResourceAsStream("/anim/" + i + ".anim")), i);
        }
        SpriteWorld world = new SpriteWorld();
        for (int level = 100; level < 109; level++) {
            String at = "level " + level;
            // Reset for each level; loadLevel raises the limit to that level's last cell.
            LevelLoader.lastTowerCell = 28;
            LevelLoader.loadLevel(level);
            LevelLoader.loadScripts(level);
            assertTrue(at, Level.cols * Level.tileWidth > 240);
            // There must be at least one trigger slot after the last tower cell.
            assertTrue(at, ActorRegistry.actorCount > LevelLoader.lastTowerCell + 1);
            for (int i = 0; i < ActorRegistry.actorCount; i++) {
                Actor a = ActorRegistry.actors[i];
                a.init(ActorRegistry.script, ActorRegistry.slotOffsets[i], i);
                if (i >= 28) {
                    boolean cell = i <= LevelLoader.lastTowerCell;
                    // Tower cells are kind 5 and start hidden; triggers are kind 19 and start
                    // live.
                    assertEquals(at + " slot " + i, cell ? 5 : 19, a.kind);
                    assertEquals(at + " slot " + i, !cell, a.flags[3]);
                    assertFalse(at + " slot " + i, a.frozen);
                }
            }
            Actor crop = ActorRegistry.actors[0], animal = ActorRegistry.actors[8];
            crop.flags[3] = true;
            crop.setKind(0, 0);
            animal.flags[3] = true;
            // Positions are 8.8 fixed point; y 320 is the bottom edge of the screen.
            animal.posX = GameState.spawnX[level % 100] << 8;
            animal.posY = 320 << 8;
            animal.hp = GameState.maxHp(12);
            animal.setKind(12, 0);
            // Capped at 1500 frames so a broken path fails instead of looping forever.
            for (int f = 0; f < 1500 && animal.state < 5; f++) {
                world.update(true);
            }
            assertEquals(at + " animal at " + (animal.posX >> 8) + "," + (animal.posY >> 8), 5, animal.state);
            assertEquals(at, 81, animal.posX >> 8);
        }
    }
}
