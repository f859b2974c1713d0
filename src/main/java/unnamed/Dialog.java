/*
 * Draws two-button choice dialogs and wrapped message text into the shared graphics context, and
 * places UI frames from the musterSprite using a packed offset table. Each show call draws one
 * frame and reads input, so the caller polls it every frame until it returns a non-zero choice.
 * The selected button is kept on the instance between calls, and both show forms share it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog {

    /**
     * Highlighted button, 0 for left and 1 for right. It goes back to 0 whenever a choice is
     * returned, so the next dialog opens on the left button.
     */
    private int selectedButton = 0;
    /**
     * Packed as triples of x offset, y offset and frame index, read by drawUiFrame.
     */
    private static int[] spriteData = new int[]{0, 71, 0, 0, 283, 1, 1, 0, 2, 54, 77, 3, 51, 77, 4, 20, 238, 5, 20, 238, 6, 1, 65, 7, 1, 65, 8, 1, 65, 9, 1, 65, 10, 21, 78, 11, 89, 86, 12, 89, 86, 13, 89, 86, 14, 89, 86, 15, 89, 86, 16, 89, 86, 17, 89, 86, 18, 89, 86, 19, 89, 86, 20, 89, 86, 21, 89, 86, 22, 89, 86, 23, 89, 86, 24, 89, 86, 25, 89, 86, 26, 89, 86, 27, 0, 80, 28, 0, 114, 31, 0, 80, 58, 0, 80, 59, 3, 112, 32, 3, 112, 33, 3, 112, 34, 3, 112, 35, 3, 112, 36, 3, 112, 37, 3, 112, 38, 3, 112, 39, 3, 112, 40, 3, 112, 41, 3, 112, 42, 3, 112, 43, -5, 112, 44, -5, 112, 45, -5, 112, 46, -5, 112, 47, -5, 112, 48, -5, 112, 49, -5, 112, 50, -5, 112, 51, -5, 112, 52, -5, 112, 53, -5, 112, 54, -5, 112, 55, -5, 112, 56, -5, 112, 57, 0, 0, 60, 16, -16, 38, 16, -16, 39, 16, -16, 40, 16, -16, 41, 16, -16, 42, 16, -16, 43, 142, 4, 29, 142, 25, 30, 16, -16, 38, 16, -16, 51, 16, -16, 52, 16, -16, 53, 16, -16, 54, 16, -16, 55, 16, -16, 56, 16, -16, 57, 0, 0, 61, 0, 0, 62, 0, 0, 63, 0, 0, 64, 0, 0, 65, 0, 0, 66, 0, 0, 67, 0, 0, 68, 0, 0, 69, 0, 0, 70, 0, 0, 71, 0, 0, 72, 0, 0, 73, 0, 0, 74, 0, 0, 75, 0, 0, 76, 1, 65, 77, 0, 0, 78, 0, 0, 79, 0, 0, 80, 167, 236, 81, 1, 65, 82, 60, 260, 83, 31, 64, 84, 39, 70, 44, 39, 70, 45, 39, 70, 46, 39, 70, 47, 39, 70, 48, 39, 70, 49, 39, 70, 50, 0, 0, 30, 1, 65, 85, 1, 65, 86, 0, 0, 88, 0, 0, 87, 0, 0, 89, 0, 0, 90, 0, 0, 91, 0, 0, 92, 0, 0, 93, 0, 0, 94, 0, 0, 95, 0, 0, 96, 0, 0, 97, 0, 0, 98, 0, 0, 99, 0, 0, 100, 0, 50, 101, 0, 50, 102, 219, 50, 103, 219, 50, 104};

    /**
     * Returns 0 while no choice has been made, 1 when the left button is confirmed, and 2 when the
     * right button is confirmed or the key in mask 65536 is pressed.
     */
    public final int show(String prompt, String leftLabel, String rightLabel) {
        GraphicsUtil.fillPanel(ActorRegistry.graphics, 32, 129, 176, 62, 3539459, 16737792);
        GraphicsUtil.fillPanel(ActorRegistry.graphics, 35, 132, 170, 56, 16737792, 13382400);
        GraphicsUtil.fillPanel(ActorRegistry.graphics, 37, 134, 166, 24, 13382400, 16777215);
        // Shift binds looser than the additions, so x is (240 - (174 - textMargin) + 4) >> 1; for
        // example, a textMargin of 0 gives 70 >> 1 = 35. For y, a fontHeight of 16 gives 134 + (8
        // >> 1) = 138, which centres one line in the 24-pixel strip.
        TextRenderer.drawWrapped(ActorRegistry.graphics, prompt, 6236679, 240 - (174 - Fonts.textMargin) + 4 >> 1, 134 + (24 - Fonts.fontHeight >> 1), 176 - Fonts.textMargin, Fonts.fontHeight);
        if (this.selectedButton == 0) {
            GraphicsUtil.fillPanel(ActorRegistry.graphics, 40, 159, 54, 25, 6236679, 8379046);
        } else if (this.selectedButton == 1) {
            GraphicsUtil.fillPanel(ActorRegistry.graphics, 147, 159, 54, 25, 6236679, 8379046);
        }
        // Each label is centred in its 54-by-25 button; for example, a 30-pixel-wide label at x 40
        // is drawn from 40 + (24 >> 1) = 52.
        TextRenderer.drawText(ActorRegistry.graphics, leftLabel, 40 + (54 - Fonts.font.stringWidth(leftLabel) >> 1), 159 + (25 - Fonts.fontHeight >> 1), 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawText(ActorRegistry.graphics, rightLabel, 147 + (54 - Fonts.font.stringWidth(rightLabel) >> 1), 159 + (25 - Fonts.fontHeight >> 1), 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
        // Pending text is consumed one step at a time, and only in frames where
        // Timers.isTimeUp(10) holds.
        if (TextRenderer.hasPending() && Timers.isTimeUp(10)) {
            TextRenderer.consume();
        }
        // Confirm keys are tested before cancel and navigation, so a frame that presses several
        // keys resolves the dialog instead of moving the highlight.
        if (GameScreen.isPressed(49184)) {
            TextRenderer.clear(false);
            if (this.selectedButton == 0) {
                this.selectedButton = 0;
                return 1;
            }
            this.selectedButton = 0;
            return 2;
        }
        if (GameScreen.isPressed(65536)) {
            TextRenderer.clear(false);
            this.selectedButton = 0;
            return 2;
        }
        // Navigation jumps straight to a button rather than stepping, and when both masks are
        // pressed the left button wins.
        if (GameScreen.isPressed(4112)) {
            this.selectedButton = 0;
        } else if (GameScreen.isPressed(8256)) {
            this.selectedButton = 1;
        }
        return 0;
    }

    /**
     * Two-button chooser without a prompt; same return codes as the prompt form, but navigation steps and
     * is clamped to 0..1 and there is no cancel key.
     */
    public final int show(String leftLabel, String rightLabel) {
        GraphicsUtil.fillPanel(ActorRegistry.graphics, 38, 139, 164, 42, 3539459, 16737792);
        GraphicsUtil.fillPanel(ActorRegistry.graphics, 41, 142, 158, 36, 16737792, 13382400);
        if (this.selectedButton == 0) {
            GraphicsUtil.fillPanel(ActorRegistry.graphics, 46, 149, 46, 25, 6236679, 8379046);
        } else if (this.selectedButton == 1) {
            GraphicsUtil.fillPanel(ActorRegistry.graphics, 138, 149, 46, 25, 6236679, 8379046);
        }
        TextRenderer.drawText(ActorRegistry.graphics, leftLabel, 46 + (46 - Fonts.font.stringWidth(leftLabel) >> 1), 149 + (25 - Fonts.fontHeight >> 1), 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawText(ActorRegistry.graphics, rightLabel, 138 + (46 - Fonts.font.stringWidth(rightLabel) >> 1), 149 + (25 - Fonts.fontHeight >> 1), 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
        // Navigation is clamped to 0..1, so a confirm always hits one of these two branches and
        // returns.
        if (GameScreen.isPressed(49184)) {
            TextRenderer.clear(false);
            if (this.selectedButton == 0) {
                this.selectedButton = 0;
                return 1;
            }
            if (this.selectedButton == 1) {
                this.selectedButton = 0;
                return 2;
            }
        } else if (GameScreen.isPressed(4112)) {
            if (this.selectedButton > 0) {
                --this.selectedButton;
            }
        } else if (GameScreen.isPressed(8256) && this.selectedButton < 1) {
            ++this.selectedButton;
        }
        return 0;
    }

    /**
     * The drawn height is rounded down to whole lines after 6 pixels of padding and then centred
     * vertically. For example, a height of 60 with a fontHeight of 16 gives 54 / 16 = 3 lines, or
     * 48 pixels, drawn at y + 6. The usable width is narrowed by the width of one glyph.
     */
    public static void drawWrapped(String text, int width, int height, int y) {
        GraphicsUtil.clipReset(ActorRegistry.graphics);
        TextRenderer.drawWrapped(ActorRegistry.graphics, text, 0, 240 - (width - 2 - Fonts.font.stringWidth("\u8fdb")) + 4 >> 1, y + (height - Fonts.fontHeight * ((height - 6) / Fonts.fontHeight) >> 1), width - Fonts.font.stringWidth("\u8fdb"), Fonts.fontHeight * ((height - 6) / Fonts.fontHeight));
        if (TextRenderer.hasPending() && Timers.isTimeUp(16)) {
            TextRenderer.consume();
        }
    }

    /**
     * Reduces phase and frame to their parity, 0 or 1, and restarts tick from 0.
     */
    static void reset(int p, int action) {
        ActorRegistry.phase %= 2;
        ActorRegistry.frame %= 2;
        ActorRegistry.tick = 0;
    }

    /**
     * For example, id 2 reads entries 6 to 8, drawing frame 2 at offset (1, 0) from x and y.
     */
    static void drawUiFrame(int x, int y, int id) {
        // id selects a triple in spriteData, so it must be below a third of its length.
        ActorRegistry.musterSprite.draw(x + spriteData[id * 3], y + spriteData[id * 3 + 1], false, false, spriteData[id * 3 + 2]);
    }
}
