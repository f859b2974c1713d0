package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Scrolling the defence view moves the map and the actors on it by the same amount. */
public class ScrollTogetherTest {
    static BufferedImage copy() {
        // A copy, so the picture from before the scroll survives the frames that follow.
        BufferedImage c = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        c.getGraphics().drawImage(Phone.screen(), 0, 0, null);
        return c;
    }

    static void hold(int key, int frames) {
        DisplayAccess phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Phone.frames(1);
        phone.keyPressed(key);
        Phone.frames(frames);
        phone.keyReleased(key);
        // Waits until the camera stops, so the second picture is not taken mid-scroll.
        Phone.waitFor("the camera to stop", () -> !ActorRegistry.cameraMoved, 5000);
        Phone.frames(2);
    }

    @Test
    public void mapAndTowerMoveTogether() {
        TowerGuideTest.toDefence();
        // the first tower of the bar on the first tower cell, then the picture before and after
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        Actor tower = ActorRegistry.actors[28];
        assertTrue("placed", tower.flags[3]);
        int before = ActorRegistry.camX;
        BufferedImage a = copy();
        hold(Phone.LEFT, 6);
        // Scrolling left lowers camX; d is how far the picture moved right.
        int d = before - ActorRegistry.camX;
        assertTrue("scrolled left", d > 0);
        BufferedImage b = copy();
        // the tower stands inside the compared part of the screen
        int towerX = (tower.posX >> 8) - before;
        assertTrue("tower at " + towerX + ", scrolled " + d, towerX > 60 && towerX < 240 - d);
        for (int y = 50; y < 140; y++) {
            for (int x = 50; x < 240 - d; x++) {
                // After a left scroll of d, what was drawn at x is now drawn at x + d.
                assertEquals("pixel " + x + "," + y, a.getRGB(x, y), b.getRGB(x + d, y));
            }
        }
    }
}
