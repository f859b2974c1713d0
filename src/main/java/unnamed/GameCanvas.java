/*
 * Acts as a full-screen canvas that hands painting and its thread body to cMIDlet.gameScreen. It
 * turns key and pointer events into bit masks held in shared static fields of ActorRegistry.
 * Press, repeat and drag events replace keysCurrent with a single mask and are ignored while
 * inputLockCount is positive. Release events are never gated by that lock: they either clear the
 * bit from keysCurrent for keys in holdKeyMask or set it in keysDirty. Hiding the canvas pauses
 * the game and showing it resumes it, through GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.cMIDlet;

public final class GameCanvas
    extends Canvas
    implements Runnable {

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {

        cMIDlet.gameScreen.render(g);
    }

    public final void run() {
        cMIDlet.gameScreen.runLoop();
    }

    public final void keyPressed(int keyCode) {

        // 输入锁定时忽略按键
        if (ActorRegistry.inputLockCount > 0) {
            return;
        }
        // Plain assignment rather than OR, so a new press replaces whatever mask was held and only
        // the latest key counts as pressed.
        ActorRegistry.keysCurrent = GameScreen.keyToMask(keyCode);
    }

    public final void keyReleased(int keyCode) {

        int key = GameScreen.keyToMask(keyCode);
        // 属于 holdKeyMask 的按键抬起时清除其按下位,
        // 其余按键记入抬起状态
        if ((ActorRegistry.holdKeyMask & key) != 0) {
            ActorRegistry.keysCurrent &= ~key;
        }
        else {
            ActorRegistry.keysDirty |= key;
        }
    }

    public final void keyRepeated(int keyCode) {

        if (ActorRegistry.inputLockCount > 0) {
            return;
        }
        ActorRegistry.keysCurrent = GameScreen.keyToMask(keyCode);
    }

    protected final void pointerPressed(int x, int y) {

        if (ActorRegistry.inputLockCount > 0) {
            return;
        }
        ActorRegistry.keysCurrent = GameScreen.keyToMask(
            touchToKey(x, y));
    }

    protected final void pointerReleased(int x, int y) {

        int key = GameScreen.keyToMask(touchToKey(x, y));
        if ((ActorRegistry.holdKeyMask & key) != 0) {
            ActorRegistry.keysCurrent &= ~key;
        }
        else {
            ActorRegistry.keysDirty |= key;
        }
    }

    protected final void pointerDragged(int x, int y) {

        if (ActorRegistry.inputLockCount > 0) {
            return;
        }
        ActorRegistry.keysCurrent = GameScreen.keyToMask(
            touchToKey(x, y));
    }

    // 将屏幕底部两角的触点映射为左/右软键码
    private static int touchToKey(int x, int y) {

        // Bounds are strict and in fixed pixel coordinates, not scaled to the canvas size. For
        // example, (20,310) gives -6 and (220,310) gives -7, while (0,310) or (20,320) gives 0.
        if (x > 0 && y > 300 && x < 40 && y < 320) {
            return -6;
        }
        else if (x > 200 && y > 300 && x < 240 && y < 320) {
            return -7;
        }
        else {
            return 0;
        }
    }

    public final void hideNotify() {
        GameScreen.pauseGame();
    }

    public final void showNotify() {
        GameScreen.resumeGame();
    }
}
