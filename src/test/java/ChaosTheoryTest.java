/*
 * Runs the game end to end. Before each test, MicroEmulator launches ChaosTheoryMIDlet headless
 * and the test takes its ChaosTheory canvas. One MediaServer for the whole class answers picture
 * downloads through the JVM's HTTP proxy settings. Tests press keys and tap the canvas directly,
 * then poll the game's fields with waitFor, because the game thread changes state on its own.
 * Levels are ended by pushing every ball off the bottom or marking every ball dead. KeyEvent
 * soft-key lookup and MathTwistLib results are checked without the game.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Each test starts the real MIDlet headless, as the phone does, and drives its canvas.
public class ChaosTheoryTest {
	/**
	 * Shared by all tests; it is started before the first test and stopped after the last.
	 */
	static HttpServer media;
	MIDlet midlet;
	ChaosTheory game;

	@BeforeClass
	public static void startMediaServer() throws Exception {
		media = MediaServer.start(freePort());
		// With these proxy settings, the game's HTTP requests reach the local server whatever host
		// they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + media.getAddress().getPort());
	}

	@AfterClass
	public static void stopMediaServer() {
		media.stop(0);
	}

	static int freePort() throws Exception {
		// Binding port 0 lets the system pick an unused port; the socket is closed before the
		// number is returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Before
	public void startMIDlet() {
		// The cast below only works if ChaosTheoryMIDlet comes from the test's own class loader,
		// which this option asks for.
		Headless.main(new String[] {"--usesystemclassloader", "ChaosTheoryMIDlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		game = ((ChaosTheoryMIDlet) midlet).game;
	}

	/**
	 * Polls every 20 ms until done is true, failing with the given name after 15 s; a condition
	 * already true returns at once.
	 */
	void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	void waitForState(int state) throws Exception {
		waitFor("state " + state, () -> game.currentState == state);
	}

	void startLevelWithKey() throws Exception {
		waitForState(game.STATE_SPLASH);
		// Key 0 on the title switches to loading at once, inside keyPressed, so the state is
		// checked without waiting.
		game.keyPressed(Canvas.KEY_NUM0);
		assertEquals(game.STATE_IMAGE_LOADING, game.currentState);
		waitForState(game.STATE_IN_LEVEL);
		// The target is awaited separately, as it may still be unset when the state first reads as
		// in level.
		waitFor("target", () -> game.targetScore > 0);
	}

	// balls off the bottom end the level; a picture uncovered in full passes it
	void endLevel(boolean pass) throws Exception {
		if (pass) {
			// A full copy of the picture makes every pixel count as uncovered.
			game.renderedData = game.data.clone();
		}
		for (int i = 0; i < game.START_TOTAL_BALL; i++) {
			// Twice the canvas height is well below the bottom edge.
			game.BALL[i][1] = game.getHeight() * 2;
			game.BALL[i][2] = -1000;
		}
		waitForState(game.STATE_IN_SCORE_DISPLAY);
	}

	/**
	 * 0xFF000000 is the opaque black cover, so an all-black render means nothing is uncovered yet;
	 * an empty array counts as covered.
	 */
	boolean allCovered() {
		for (int i = 0; i < game.renderedData.length; i++) {
			if (game.renderedData[i] != 0xFF000000) {
				return false;
			}
		}
		return true;
	}

	void tapBottomLeft() {
		// 21 px in from the left edge and 5 px above the bottom, where the bottom-left button is
		// tapped.
		game.pointerPressed(21, game.getHeight() - 5);
	}

	void tapBottomRight() {
		game.pointerPressed(game.getWidth() - 21, game.getHeight() - 5);
	}

	void waitForPromotion() throws Exception {
		waitFor("the promotion screen", () -> Display.getDisplay(midlet).getCurrent() instanceof TwistCanvas);
	}

	/**
	 * Puts the game canvas back after the promotion screen took the display, so later taps reach
	 * it.
	 */
	void showGame() throws Exception {
		Display.getDisplay(midlet).setCurrent(game);
		waitFor("the game screen", () -> Display.getDisplay(midlet).getCurrent() == game);
	}

	@Test
	public void startShowsLogoThenSplashThenTitle() throws Exception {
		waitFor("the game screen", () -> Display.getDisplay(midlet).getCurrent() == game);
		assertEquals(game.STATE_LOGO, game.currentState);
		// The logo must still show after a full second, and the pre-splash likewise, before each
		// moves on.
		Thread.sleep(1000);
		assertEquals(game.STATE_LOGO, game.currentState);
		waitForState(game.STATE_PRE_SPLASH);
		Thread.sleep(1000);
		assertEquals(game.STATE_PRE_SPLASH, game.currentState);
		waitForState(game.STATE_SPLASH);
	}

	@Test
	public void keyOnTitleLoadsAPictureUnderABlackCover() throws Exception {
		startLevelWithKey();
		// Starting with a key gives target 51 on a 128 x 160 picture.
		assertEquals(51, game.targetScore);
		assertEquals(128, game.bg.getWidth());
		assertEquals(160, game.bg.getHeight());
		// A URL ending ".../7_HOT_240X320.jpg" yields n = 7, the number MediaServer coloured the
		// picture by.
		int n = Integer.parseInt(game.levelUrl.replaceAll(".*/(\\d+)_HOT_240X320\\.jpg", "$1"));
		int expected = MediaServer.colour(n);
		// Every 97th pixel is checked channel by channel within 8, since JPEG coding shifts a flat
		// colour slightly.
		for (int i = 0; i < game.data.length; i += 97) {
			for (int shift = 0; shift < 24; shift += 8) {
				assertEquals(expected >> shift & 0xFF, game.data[i] >> shift & 0xFF, 8);
			}
		}
		assertTrue(allCovered());
	}

	@Test
	public void onlyATapOnPlayStartsALevelWithTheHarderTarget() throws Exception {
		waitForState(game.STATE_SPLASH);
		// A tap at (5, 5) lies off the Play button and leaves the title showing; the centre tap
		// starts a level whose target, 61, is above the keyed start's 51.
		game.pointerPressed(5, 5);
		assertEquals(game.STATE_SPLASH, game.currentState);
		game.pointerPressed(game.getWidth() / 2, game.getHeight() / 2);
		waitForState(game.STATE_IN_LEVEL);
		waitFor("target", () -> game.targetScore > 0);
		assertEquals(61, game.targetScore);
	}

	@Test
	public void aTapSetsOffABlastThatExplodesABallAndUncoversThePicture() throws Exception {
		startLevelWithKey();
		// A one-element array lets the lambda hand back the ball it found.
		int[] found = new int[1];
		waitFor("a ball rising over the picture", () -> {
			for (int i = 0; i < game.START_TOTAL_BALL; i++) {
				int[] ball = game.BALL[i];
				// The x and y limits keep the ball well inside the 128 x 160 picture, so the blast
				// lands on picture pixels.
				if (ball[4] == game.BALL_STATE_LIVE && ball[2] > 3000 && ball[0] > 10 && ball[0] < 118 && ball[1] > 70 && ball[1] < 150) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		int[] ball = game.BALL[found[0]];
		// just ahead of the ball, which rises into the growing blast
		game.pointerPressed(ball[0], ball[1] - 20);
		waitFor("the ball to explode", () -> ball[4] != game.BALL_STATE_LIVE);
		waitFor("the picture to show", () -> game.calculatePixelScore() > 0);
		// Each uncovered pixel must match the picture exactly; covered ones stay black.
		for (int i = 0; i < game.renderedData.length; i++) {
			if (game.renderedData[i] != 0xFF000000) {
				assertEquals(game.data[i], game.renderedData[i]);
			}
		}
	}

	@Test
	public void key5AndFireBlastAtTheHighlightedBallAndOtherKeysDoNot() throws Exception {
		startLevelWithKey();
		game.keyPressed(Canvas.KEY_NUM1);
		// Key 1 starts no blast, so U_X stays -1.
		assertEquals(-1, game.U_X);
		game.keyPressed(Canvas.KEY_NUM5);
		assertEquals(game.BALL[game.selectedBall][0], game.U_X);
		assertEquals(1, game.U_CIRCLE);
		// Waiting for U_X to return to -1 means the FIRE check can only pass if FIRE itself set it
		// again.
		waitFor("the blast to end", () -> game.U_X == -1);
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		assertEquals(game.BALL[game.selectedBall][0], game.U_X);
	}

	@Test
	public void aPassRaisesTheLevel() throws Exception {
		startLevelWithKey();
		endLevel(true);
		assertEquals(2, game.LEVEL);
		assertEquals(1, game.PRE_LEVEL);
	}

	@Test
	public void aFailKeepsTheLevel() throws Exception {
		startLevelWithKey();
		endLevel(false);
		assertEquals(1, game.LEVEL);
		// With the cover untouched, the pixel score stays below the target.
		assertTrue(game.calculatePixelScore() < game.targetScore);
	}

	@Test
	public void aChainThatDestroysEveryBallEndsTheLevel() throws Exception {
		startLevelWithKey();
		for (int i = 0; i < game.START_TOTAL_BALL; i++) {
			game.BALL[i][4] = game.BALL_STATE_DEAD;
		}
		waitForState(game.STATE_IN_SCORE_DISPLAY);
	}

	@Test
	public void rootsOfLargeValuesAndAnglesOfTableValues() {
		// For 200000000, 14142² = 199996164 fits while 14143² = 200024449 exceeds it. For
		// Integer.MAX_VALUE, 46340² = 2147395600 fits while 46341² would pass 2147483647.
		assertEquals(14142, MathTwistLib.sqrt(200000000));
		assertEquals(46340, MathTwistLib.sqrt(Integer.MAX_VALUE));
		assertEquals(30, MathTwistLib.sinInv(500, true));
		assertEquals(270, MathTwistLib.sinInv(-1000, false));
	}

	@Test
	public void rightSoftKeyAfterAFailRetriesTheSamePicture() throws Exception {
		startLevelWithKey();
		Object picture = game.bg;
		String url = game.levelUrl;
		endLevel(false);
		// -7 is the Nokia right soft key, the code KeyEvent falls back to.
		game.keyPressed(-7);
		assertEquals(game.STATE_IN_LEVEL, game.currentState);
		assertSame(picture, game.bg);
		assertSame(url, game.levelUrl);
		assertTrue(allCovered());
		// A retry keeps the same picture object and URL, restores the full cover and starts with
		// no blast.
		assertEquals("no blast before a tap", -1, game.U_CIRCLE);
	}

	@Test
	public void bottomRightButtonAfterAPassLoadsANewPictureForTheNextLevel() throws Exception {
		startLevelWithKey();
		Object picture = game.bg;
		endLevel(true);
		tapBottomRight();
		// After a pass, the bottom-right button fetches a new picture, so the game goes through
		// loading again.
		assertEquals(game.STATE_IMAGE_LOADING, game.currentState);
		waitForState(game.STATE_IN_LEVEL);
		assertNotSame(picture, game.bg);
		assertEquals(2, game.LEVEL);
		assertTrue(allCovered());
	}

	static class NamedKeys extends Canvas {
		String[] names;

		NamedKeys(String... names) {
			this.names = names;
		}

		protected void paint(Graphics g) {
		}

		// names[i] is the name of key code -i; other codes are not keys
		public String getKeyName(int code) {
			// Unnamed codes throw IllegalArgumentException, which findSoftkeyCode catches before
			// trying the next code.
			if (-code < names.length && names[-code] != null) {
				return names[-code];
			}
			throw new IllegalArgumentException();
		}
	}

	@Test
	public void softKeysAreFoundByTheirNamesElseTheNokiaCodes() {
		String[] motorola = new String[23];
		// Code -6 is named "6" without "SOFT", so the left search skips it and takes -21. An empty
		// NamedKeys names nothing, giving the Nokia codes -6 and -7.
		motorola[6] = "6";
		motorola[21] = "Left Soft";
		motorola[22] = "Right Soft";
		assertEquals(-21, KeyEvent.getLeftSoftkeyCode(new NamedKeys(motorola)));
		assertEquals(-22, KeyEvent.getRightSoftkeyCode(new NamedKeys(motorola)));
		assertEquals(-6, KeyEvent.getLeftSoftkeyCode(new NamedKeys()));
		assertEquals(-7, KeyEvent.getRightSoftkeyCode(new NamedKeys()));
	}

	@Test
	public void exitFromTheScoreScreenShowsThePromotionThenEnds() throws Exception {
		startLevelWithKey();
		endLevel(false);
		// The left soft key on the score screen opens the promotion screen. Back on the game, one
		// bottom-left tap raises the alert and a second returns to the promotion, where any key
		// ends the MIDlet.
		game.keyPressed(-6);
		waitForPromotion();
		showGame();
		tapBottomLeft();
		assertEquals(game.STATE_ALERT, game.currentState);
		tapBottomLeft();
		waitForPromotion();
		((TwistCanvas) Display.getDisplay(midlet).getCurrent()).keyPressed(Canvas.KEY_NUM1);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void theLoadingScreenLeavesThroughThePromotion() throws Exception {
		waitForState(game.STATE_SPLASH);
		// with the media server out of reach the loading screen stays
		String port = System.getProperty("http.proxyPort");
		// A fresh free port has nothing listening, so the download cannot finish and loading
		// persists; the finally block restores the port for later tests.
		System.setProperty("http.proxyPort", "" + freePort());
		try {
			game.keyPressed(Canvas.KEY_NUM0);
			Thread.sleep(500);
			assertEquals(game.STATE_IMAGE_LOADING, game.currentState);
			// The right soft key leaves loading for the promotion screen, and the bottom-right
			// button on the game leads there again.
			game.keyPressed(-7);
			waitForPromotion();
			showGame();
			tapBottomRight();
			waitForPromotion();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
