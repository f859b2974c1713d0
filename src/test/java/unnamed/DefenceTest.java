package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/**
 * On level 100: the countdown, animals of the wave's kind spawn and follow the path to the
 * crop field; towers bought with leaf coins (a message when short, the remove entry) shoot an
 * animal (hp, hit numbers) until it dies and its souls pay gold and leaf coins; crops grow.
 */
public class DefenceTest {
    static boolean messageShown() {
        return (Boolean) Phone.field(GameScreen.class, null, "messageShown");
    }

    @Test
    public void wavesTowersSoulsAndGrowth() throws Exception {
        toFirstLevelDefence();
        // Animals spawn in slots 8 and 9, and the crop is slot 0.
        Actor first = ActorRegistry.actors[8], second = ActorRegistry.actors[9], crop = ActorRegistry.actors[0];
        // subState 2 is the end of the countdown.
        waitFor("countdown < 1 >", () -> ActorRegistry.subState == 2, 10000);
        assertEquals(0, GameState.spawnedThisWave);
        waitFor("first animal", () -> GameState.spawnedThisWave == 1, 5000);
        assertTrue(first.flags[3]);
        assertEquals(GameState.waveSpawns[0][0], first.kind);
        assertEquals(0, crop.state);
        // it turns left at the first trigger; once it is past the first tower cells, two towers go there
        waitFor("walking left", () -> first.state == 2 && first.posX >> 8 < 340, 30000);
        press(DOWN, FIRE, FIRE);
        // 200 starting coins less 50 for the tower.
        assertEquals(150, GameState.leafCoins);
        assertTrue(ActorRegistry.actors[28].flags[3]);
        assertEquals(5, ActorRegistry.actors[28].kind);
        press(FIRE, DOWN, FIRE);
        assertEquals(100, GameState.leafCoins);
        // Gold is taken before the kill so that the soul payment shows as a rise.
        int gold = GameState.gold;
        // Needs both lost hp and a pending hit number.
        waitFor("second animal hit", () -> second.hp < GameState.maxHp(12) && second.effects.hasHits != 0, 20000);
        waitFor("second animal dies", () -> second.state == 4, 20000);
        waitFor("souls paid", () -> GameState.gold > gold && GameState.leafCoins > 100, 10000);
        press(UP, FIRE, FIRE); // remove entry on cell 29
        assertFalse(ActorRegistry.actors[29].flags[3]);
        // 10 coins is below the tower price, so the buy shows a message and the cell stays empty.
        GameState.leafCoins = 10;
        press(DOWN, FIRE, FIRE);
        assertTrue(messageShown());
        assertFalse(ActorRegistry.actors[29].flags[3]);
        // x 81 is the crop field column.
        waitFor("first animal walks down the crop field", () -> first.state == 1 && first.posX >> 8 == 81, 40000);
        assertTrue(crop.state > 0);
    }
}
