// Stand-in for the maker's in-house promotion (ad) screen, which isn't had here.
// It shows one flat colour; any key or tap on it ends the MIDlet.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class TwistCanvas extends Canvas {
	MIDlet mid;

	public TwistCanvas(MIDlet midlet) {
		mid = midlet;
	}

	public void callPromotion(MIDlet midlet, TwistCanvas canvas) {
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	protected void paint(Graphics g) {
		g.setColor(0, 64, 128);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	protected void keyPressed(int key) {
		mid.notifyDestroyed();
	}

	protected void pointerPressed(int x, int y) {
		mid.notifyDestroyed();
	}
}
