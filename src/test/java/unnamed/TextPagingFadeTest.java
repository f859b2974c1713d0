package unnamed;

import static org.junit.Assert.*;
import static unnamed.TextRenderer.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The typing box's paging (dialogs, messages) and the fade of level loading. */
public class TextPagingFadeTest {
    static Image image;
    static Graphics g;
    static int alpha;

    @BeforeClass
    public static void phone() {
        Phone.start(); // the sound prompt uses neither
        image = Image.createImage(240, 320);
        g = image.getGraphics();
    }

    @Test
    public void textTypesAPageAtATime() {
        String text = "aaaa\nbbbb\ncccc\ndddd\neeee"; // pages of two lines: ab, cd, e
        clear(false);
        // One frame of typing draws only part of the first page.
        int two = ink(text);
        assertTrue("a few characters a frame", two > 0 && !isDone());
        int all = two;
        for (int i = 0; i < 4 && !isDone(); i++) {
            all = ink(text);
        }
        assertTrue(isDone() && hasPending());
        assertTrue("once done, the whole page shows and stays", all > two && all == ink(text));
        consume();
        assertFalse(isDone() || hasPending());
        ink(text);
        // isPageDone is the confirm: while typing it shows the rest of the page and returns false.
        assertFalse("confirm while typing shows the page", isPageDone());
        assertTrue(isDone() && hasPending());
        assertFalse("confirm on a shown page turns it", isPageDone());
        ink(text);
        assertFalse(isPageDone());
        // Only confirm on the last page, fully shown, finishes the text.
        assertTrue("confirm on the last page, shown, finishes", isPageDone());
        assertFalse(hasPending() || advance());
        // Fewer inked pixels than a full page and not done, so the new text types from its start.
        assertTrue("a new text starts over", ink("zzzzzz") < all && !isDone());
    }

    /** The fade is a black ARGB layer; MicroEmulator's drawRGB drops alpha, so read what is drawn. */
    @Test
    public void fadeDarkensThenLiftsAndEnds() {
        Graphics probe = new Graphics() {
            public void drawRGB(int[] argb, int off, int scan, int x, int y, int w, int h, boolean a) {
                // Alpha of the first pixel drawn; a draw without alpha counts as 255.
                alpha = a ? argb[off] >>> 24 : 255;
            }
        };
        GraphicsUtil.resetFade();
        int[] out = fade(probe);
        // Alpha starts at 0, is between 0 and 255 by frame 4 and reaches 255 at frame 8.
        assertTrue("fade out: clear to black", out[0] == 0 && out[4] > 0 && out[4] < out[8] && out[8] == 255);
        GraphicsUtil.startFade();
        int[] in = fade(probe);
        // The reverse: 255 at frame 0, lower by frame 4, 0 at frame 8.
        assertTrue("fade in: black to clear", in[0] == 255 && in[4] < 255 && in[4] > in[8] && in[8] == 0);
    }

    /** Draws one frame of text on a white image in black; the count of inked pixels. */
    static int ink(String text) {
        GraphicsUtil.fillColor(g, 0xFFFFFF);
        // A box two lines high, so each page holds two lines.
        drawWrapped(g, text, 0, 10, 10, 200, 2 * Fonts.fontHeight);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int p : rgb) {
            // Any pixel that is not white counts as ink.
            n += (p & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
        }
        return n;
    }

    /** The black's alpha in each frame of a fade, which runs 9 frames and then reports its end. */
    static int[] fade(Graphics probe) {
        // Nine frames of fade; the tenth call must report the end.
        int[] seen = new int[9];
        for (int i = 0; i < 9; i++) {
            assertTrue(GraphicsUtil.animateFade(probe));
            seen[i] = alpha;
        }
        assertFalse("then it is over", GraphicsUtil.animateFade(probe));
        return seen;
    }
}
