package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawing: outlined labels, soft key labels, and one global typing box that shows a wrapped
 * text a page at a time, a few characters a frame. drawPages keeps its own page for help and about.
 */
public final class TextRenderer {

    // Characters the typing box reveals per frame.
    private static final int TYPE_SPEED = 2;
    // Typing box: the text, its lines, the page shown, lines per page, and the characters shown
    // of the page out of pageChars.
    private static String text;
    private static String[] lines = new String[0];
    private static int page;
    private static int perPage = 1;
    private static int shown;
    private static int pageChars;
    // drawPages: the page shown and the last page.
    private static int listPage;
    private static int listLastPage;

    // x == -1 centres the text on the screen. The outline is the text in outlineRgb shifted 1 px
    // each way, under the text itself.
    static void drawText(Graphics g, String s, int x, int y, int rgb, int outlineRgb, int anchor) {
        g.setFont(Fonts.font);
        if (x == -1) {
            // Shift binds looser than minus, so this is (240 - width) >> 1. A width of 100 gives x
            // 70.
            x = 240 - Fonts.font.stringWidth(s) >> 1;
        }
        // The outline is drawn first so that the text in rgb lands on top of it.
        g.setColor(outlineRgb);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    static void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            // Soft key labels sit one font height above the bottom edge at 320.
            drawText(g, left, 3, 320 - Fonts.fontHeight, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            // The right label ends 2 px from the right screen edge.
            drawText(g, right, 240 - Fonts.font.stringWidth(right) - 2, 320 - Fonts.fontHeight, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Breaks s into lines no wider than width, by character (the texts have no spaces) and at '\n'.
    static String[] wrap(String s, Font font, int width) {
        final Vector v = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n') {
                v.addElement(s.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(s, start, i - start + 1) > width) {
                v.addElement(s.substring(start, i));
                start = i;
            }
        }
        // The last piece is always added: an empty s gives one empty line, and a trailing '\n'
        // gives an empty last line.
        v.addElement(s.substring(start));
        final String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    // Reveals TYPE_SPEED more characters of the current page of s and draws what is shown. A new
    // text starts over at its first page.
    static void drawWrapped(Graphics g, String s, int rgb, int x, int y, int w, int h) {
        // Texts are compared by content, so passing the same text every frame keeps the reveal
        // going instead of restarting it. s must not be null.
        if (!s.equals(text)) {
            text = s;
            lines = wrap(s, Fonts.font, w);
            page = 0;
            shown = 0;
        }
        // perPage is recomputed on each call and is at least 1, so a box shorter than a line still
        // shows one line.
        perPage = Math.max(1, h / Fonts.fontHeight);
        final int end = Math.min(lines.length, (page + 1) * perPage);
        pageChars = 0;
        for (int i = page * perPage; i < end; i++) {
            pageChars += lines[i].length();
        }
        // Capping at pageChars lets isDone turn true. The '\n' characters dropped by wrap are not
        // counted.
        shown = Math.min(shown + TYPE_SPEED, pageChars);
        g.setFont(Fonts.font);
        g.setColor(rgb);
        int left = shown;
        // left is spread across the lines: with shown 5 and lines of 3 and 4 characters, the first
        // line is drawn whole and the second shows 2 characters.
        for (int i = page * perPage; i < end && left > 0; i++) {
            final String line = lines[i];
            g.drawString(left >= line.length() ? line : line.substring(0, left), x, y + (i - page * perPage) * Fonts.fontHeight, Graphics.TOP | Graphics.LEFT);
            left -= line.length();
        }
    }

    // The current page is fully shown.
    static boolean isDone() {
        // Before the first drawWrapped, pageChars is 0, so this is already true.
        return shown >= pageChars;
    }

    // For confirm: shows a typing page whole, else turns to the next page; true after the last.
    static boolean isPageDone() {
        if (!isDone()) {
            skip();
            return false;
        }
        return !advance();
    }

    static void skip() {
        shown = pageChars;
    }

    // Turns to the next page; false when the current page is the last.
    static boolean advance() {
        if ((page + 1) * perPage >= lines.length) {
            return false;
        }
        page++;
        shown = 0;
        return true;
    }

    static boolean hasPending() {
        return isDone() && (page + 1) * perPage < lines.length;
    }

    static void consume() {
        advance();
    }

    // Resets the typing box; the flag is not used.
    static void clear(boolean flag) {
        // A null text makes the next drawWrapped wrap again, even for the same string.
        text = null;
        page = 0;
        shown = 0;
    }

    static void clearAll() {
        clear(false);
        listPage = 0;
    }

    // Draws the lines of the current list page centred on x, one a line height from top, as many
    // as fit above bottom. The images are not used.
    static void drawPages(Graphics g, String[] list, int x, int top, int bottom, Image img1, Image img2) {
        // count is at least 1, which keeps the page division below from dividing by zero.
        final int count = Math.max(1, (bottom - top) / Fonts.fontHeight);
        // 10 lines at 4 per page give (9) / 4 = 2, so pages 0..2. An empty list gives 0 and
        // nothing is drawn.
        listLastPage = (list.length - 1) / count;
        // Clamps the page when the list is shorter than the last one shown.
        listPage = Math.min(listPage, listLastPage);
        for (int i = 0; i < count && listPage * count + i < list.length; i++) {
            drawText(g, list[listPage * count + i], x, top + i * Fonts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    static void previousPage() {
        if (listPage > 0) {
            listPage--;
        }
    }

    static void nextPage() {
        // Uses the last page found by the most recent drawPages.
        if (listPage < listLastPage) {
            listPage++;
        }
    }
}
