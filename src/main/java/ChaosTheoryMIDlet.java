/*
 * The first startApp builds the ChaosTheory canvas, shows it and runs it on a new thread; later
 * calls do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ChaosTheoryMIDlet extends MIDlet {
	ChaosTheory game;

	protected void startApp() {
		if (game == null) {
			game = new ChaosTheory(this);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
