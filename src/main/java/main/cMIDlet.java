/*
 * Runs the game's MIDlet lifecycle, publishing itself, the canvas and the screen in static fields.
 * The first startApp shows the canvas and runs it on its own thread, and later calls resume it
 * through showNotify. pauseApp hides the canvas once the game has started, and destroyApp clears
 * the display before exiting.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ActorRegistry;
import unnamed.GameCanvas;
import unnamed.GameScreen;

public class cMIDlet extends MIDlet {

    public static cMIDlet instance;
    public static GameCanvas gameView;
    public static GameScreen gameScreen;

    public cMIDlet() {
        instance = this;
        gameView = new GameCanvas();
        gameScreen = new GameScreen();
    }

    public void startApp() {
        // The started flag stops a second thread from being started when the platform calls
        // startApp again after a pause.
        if (!ActorRegistry.started) {
            ActorRegistry.started = true;
            Display.getDisplay(instance).setCurrent(gameView);
            Thread game = new Thread(gameView);
            game.start();
            return;
        }
        gameView.showNotify();
    }

    public void pauseApp() {
        if (ActorRegistry.started) {
            gameView.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        Display.getDisplay(instance).setCurrent(null);
        this.notifyDestroyed();
    }
}
