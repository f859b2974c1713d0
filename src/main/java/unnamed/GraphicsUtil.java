package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers for the 240x320 screen. Images may be missing, so the image helpers skip null.
 */
public final class GraphicsUtil {

    // Fade state: fadeStep counts 0..FADE_STEPS, fadeIn picks the direction.
    private static final int FADE_STEPS = 8;
    private static int fadeStep;
    private static boolean fadeIn;

    // Fills the whole screen; the colour stays set for the next fill.
    static void fillColor(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, 240, 320);
    }

    static void fillArea(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    // Box with a 1 px frame in frameRgb and its inside in fillRgb.
    static void fillPanel(Graphics g, int x, int y, int w, int h, int frameRgb, int fillRgb) {
        g.setColor(frameRgb);
        g.fillRect(x, y, w, h);
        g.setColor(fillRgb);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    // ARGB box, drawn a row at a time so one row buffer is enough.
    static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        // A w below 0 throws here; an h of 0 draws nothing.
        final int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            // With processAlpha true, each row is blended over what is already drawn.
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    static void drawBar(Graphics g, int x, int y, int w, int h, int frameRgb, int fillRgb) {
        fillPanel(g, x, y, w, h, frameRgb, fillRgb);
    }

    static void drawImage(Graphics g, Image img, int x, int y) {
        drawImageAnchored(g, img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    static void drawImageAnchored(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    // Draws the w x h part of img at (sx, sy) with its top-left corner at (x, y).
    static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy) {
        if (img != null) {
            g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws a number from a strip of 10 digit cells (0..9) of w x h each; the strip has no minus
    // cell, so a number below 0 draws as 0. Anchor 0 puts the left edge at x, 2 centres it on x.
    static void drawNumber(Graphics g, Image img, int number, int x, int y, int w, int h, int anchor) {
        if (img == null) {
            return;
        }
        final String digits = String.valueOf(Math.max(number, 0));
        if (anchor == 2) {
            // e.g. three digits 8 pixels wide move x left by 12.
            x -= digits.length() * w >> 1;
        }
        for (int i = 0; i < digits.length(); i++) {
            // Digit d is taken from x offset d * w in the strip.
            drawRegion(g, img, x + i * w, y, w, h, (digits.charAt(i) - '0') * w, 0);
        }
    }

    static void clipReset(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    // Prepares a fade out: the screen darkens step by step.
    static void resetFade() {
        fadeStep = 0;
        fadeIn = false;
    }

    // Prepares a fade in: the black lifts step by step.
    static void startFade() {
        fadeStep = 0;
        fadeIn = true;
    }

    // Draws one step of the fade; false once it is over.
    static boolean animateFade(Graphics g) {
        // fadeStep runs 0..8 inclusive, so a fade draws 9 frames before returning false.
        if (fadeStep > FADE_STEPS) {
            return false;
        }
        // e.g. step 4 gives alpha 4 * 255 / 8 = 127; a fade in runs the same values backwards from
        // 255.
        int alpha = fadeStep * 255 / FADE_STEPS;
        if (fadeIn) {
            alpha = 255 - alpha;
        }
        // Shifting the alpha into the top byte with zero colour bits gives black at that opacity.
        fillTranslucent(g, 0, 0, 240, 320, alpha << 24);
        fadeStep++;
        return true;
    }
}
