package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text metrics shared by the screens: one small system font, its line height, and the horizontal
 * margin that text boxes leave beside their text.
 */
public interface Fonts {

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Taken from the device font, so line counts derived from it differ by handset.
     */
    int fontHeight = font.getHeight();
    int textMargin = 20;
}
