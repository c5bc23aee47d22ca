/*
 * MIDlet entry point: the first startApp builds a Game with this MIDlet and starts it. Later
 * starts go through initGame, which creates and shows a canvas only while gameCanvas is null.
 */
package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Twin extends MIDlet {

	static Twin instance = null;
	private Game gameCanvas;
	private Display display;

	public static int launchCount = 0;

	public void startApp() {
		if (launchCount == 0) {
			new Game(this).start();
			launchCount++;
		} else {
			initGame();
		}
	}

	public void pauseApp() {
		gameCanvas.pause();
	}

	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		notifyDestroyed();
	}

	/**
	 * After this, the next startApp or resumeGame builds a new Game canvas.
	 */
	public void clearReferences() {
		gameCanvas = null;
		display = null;
	}

	public void initGame() {
		if (gameCanvas == null) {
			instance = this;
			gameCanvas = new Game();
			display = Display.getDisplay(instance);
			display.setCurrent(gameCanvas);

			System.getProperty("microedition.hostname");
		}
	}

	public void resetGame() {
		clearReferences();
	}

	public void resumeGame() {
		initGame();
	}

}
