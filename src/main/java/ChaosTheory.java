/*
 * A full-screen MIDP canvas game in which balls rise from below the screen, slow down and fall
 * back, and the player sets off a growing blast that makes touched balls explode and pass the
 * explosion on to other balls. Each explosion that reaches full size copies a disc of a downloaded
 * level image into a black buffer. The share of revealed pixels is compared with a per-level
 * target. run() is the game thread: it advances timed screens, ball motion, collisions and level
 * end every ~80 ms and calls repaint(), while paint() draws the screen for currentState.
 * pointerPressed and keyPressed move between states and start levels through createNewLevel, which
 * either reuses the current image or switches to loading and starts a background thread.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class ChaosTheory extends Canvas implements Runnable {
	TwistCanvas promotion;
	int id;
	boolean exit;

	Random r = new Random();

	// Ball Declartion.
	int[][] BALL;
	/**
	 * Field initializers run before the constructor body, so this uses the canvas size from before
	 * setFullScreenMode. A 240x320 canvas gives 240*320*50/76800 = 50 balls.
	 */
	int START_TOTAL_BALL = getWidth() * getHeight() * 50 / 76800;

	/**
	 * Ball states kept in BALL[i][4]: live balls move and can be hit, the two explosion states
	 * grow and then shrink, and dead balls count toward calculateScore.
	 */
	int BALL_STATE_LIVE = 1;
	int BALL_STATE_DEAD = 0;
	int BALL_STATE_EXPLOSION = 2;
	int BALL_STATE_EXPLOSION_2 = 3;
	/**
	 * Screen states for currentState; paint, run and both input handlers switch on these values.
	 */
	final int STATE_LOGO = -1;
	final int STATE_PRE_SPLASH = 0;
	final int STATE_SPLASH = 1;
	final int STATE_IN_LEVEL = 2;
	final int STATE_IN_SCORE_DISPLAY = 3;
	final int STATE_IMAGE_LOADING = 4;
	final int STATE_INHOUSE_ADS = 5;
	final int STATE_ALERT = 6;


	/**
	 * Fixed-point scale for BALL[i][2]: a speed of 7000 moves a ball 7 pixels per frame.
	 */
	int MULTIPLY = 1000;

	// current game screen
	int currentState = STATE_LOGO;

	/**
	 * Player blast: centre (U_X, U_Y) and diameter U_CIRCLE. All three are -1 while no blast is
	 * active, and a new blast can start only then.
	 */
	int U_X = -1;
	int U_Y = -1;
	int U_CIRCLE = -1;
	int U_CIRCLE_LIMIT = 100;

	Image bg = null;
	/**
	 * data holds the level image's pixels, and renderedData is the same-sized buffer that is drawn
	 * and scored. Pixels stay opaque black until an explosion copies them over from data.
	 */
	int[] data;
	int[] renderedData;

	/**
	 * LEVEL is the level to play next. PRE_LEVEL is the level last finished, so they differ only
	 * after a passed level raised LEVEL.
	 */
	int LEVEL = 1;
	int PRE_LEVEL = 1;
	MIDlet mid;
	AFont af = new AFont();
	int selectedBall = 0;

	ChaosTheory(MIDlet midlet) {
		setFullScreenMode(true);
		mid = midlet;
		promotion=new TwistCanvas(mid);
		// Images load in order, and an exception stops the sequence, so every image after the
		// failing one stays null.
		try { 
			BgImage = Image.createImage("/bg.png");
			button = Image.createImage("/button.png");
			playbutton = Image.createImage("/playbutton.png");
			loadingstrip = Image.createImage("/loadingstrip.png");
			splash= Image.createImage("/splash.png");
			logo= Image.createImage("/logoimg.png");
			heart=Image.createImage("/heart.png");
			topimage=Image.createImage("/topimage.png");
			text=Image.createImage("/text.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Image BgImage;
	Image button;
	private byte imageBytes[];
	private int datalength;
	private DataInputStream dis;
	private HttpConnection hc = null;
	private String url = "http://media.example/childgame/image/";
	String levelUrl;
	Image playbutton;
	int max = 38;
	int min = 1;
	Image loadingstrip;
	Image helpimage;
	Image heart;
	Image topimage; 
	Image text;

	/**
	 * Reads exactly the number of bytes given by the response length into bg. When that length is
	 * zero or unknown (-1), no image is built and bg keeps its old value. The connection and then
	 * the stream are closed even when reading fails.
	 */
	final void getImage(String imageurl) throws IOException {
		try {
			hc = (HttpConnection) Connector.open(imageurl);
			datalength = (int) hc.getLength();
			dis = hc.openDataInputStream();
			if (datalength > 0) {
				imageBytes = new byte[datalength];
				dis.readFully(imageBytes);
				bg = Image.createImage(imageBytes, 0, datalength);
			}

		} finally {
			if (hc != null) {
				hc.close();
			}
			if (dis != null) {
				dis.close();
			}
		}
	} 

	
	/**
	 * Picks a random image number in min..max and builds levelUrl from it. For a non-negative id
	 * such as 77, 77 % 38 = 1, plus 1 gives image 2.
	 */
	public void getUrl() {
		id = Math.abs(r.nextInt());
		if (id < 0)
			id = -id;
		int a = ((id % (max - min + 1)) + min);
		levelUrl = url + a + "_HOT_240X320.jpg";
	}

	public void createNewLevel() {

		try {
			// Replaying the same level with an image already loaded only resets the reveal buffer
			// to opaque black and starts play at once. Any other case downloads a new image first.
			if(PRE_LEVEL==LEVEL&&bg!=null) {
				renderedData = new int[bg.getWidth() * bg.getHeight()];
			for (int i = 0; i < bg.getHeight() * bg.getWidth(); i++) {
				renderedData[i] = 0xff000000;
			}
			currentState=STATE_IN_LEVEL;
			}
			else
			{currentState=STATE_IMAGE_LOADING;
				getUrl(); 
				// loads the level image in the background
				new ChaosTheoryClosure(this).start();
			}

			
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Balls are re-spawned in both branches. Each row is {x, y, speed*MULTIPLY, base size,
		// state, current size}.
		BALL = new int[START_TOTAL_BALL][6];
		for (int i = 0; i < START_TOTAL_BALL; i++) {
			// x falls in 0..width-1. y is height plus a remainder in -(h/2-1)..h/2-1, so a height
			// of 320 puts balls between 161 and 479, mostly below the screen.
			BALL[i][0] = Math.abs(r.nextInt() % (getWidth()));
			BALL[i][1] = Math.abs(getHeight() + r.nextInt() % (getHeight()/2));
			BALL[i][2] = (Math.abs(r.nextInt() % 3) + 5) * MULTIPLY; // initial
																		// speed
			BALL[i][3] = Math.abs(r.nextInt() % 5) + 5; // base ball size
			BALL[i][4] = BALL_STATE_LIVE;
			BALL[i][5] = BALL[i][3];
		}

	}

	protected void paint(Graphics g) {

		// Every frame starts from a white fill. Each state then draws over it.
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);

		switch (currentState) {
		case STATE_LOGO:
			// swidth is declared here but used by the later cases, because a switch shares one
			// scope.
			int swidth;
			g.drawImage(logo,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			break;
		case STATE_PRE_SPLASH:
			g.drawImage(splash,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			break;
		case STATE_SPLASH:
			g.drawImage(BgImage,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawRegion(playbutton, 0,0,64, playbutton.getHeight(), Sprite.TRANS_NONE, getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawRegion(playbutton, 135,0, 38, playbutton.getHeight(), Sprite.TRANS_NONE, getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		
			break;
		case STATE_IN_LEVEL:
			// The reveal buffer is drawn at the origin at the image's own size, not scaled to the
			// canvas.
			g.drawRGB(renderedData, 0, bg.getWidth(), 0, 0,
				 bg.getWidth(),
				 bg.getHeight(), false);
			for (int i = 0; i < START_TOTAL_BALL; i++) {

				if (BALL[i][4] == BALL_STATE_LIVE) {
					// The selected ball is drawn yellow with radius BALL[i][5] (twice its normal
					// size), only while no blast is active, so players see what FIRE will aim at.
					if (selectedBall == i && U_X == -1 && U_Y == -1) {
						g.setColor(255, 255, 0);
						g.fillArc((BALL[i][0] - BALL[i][5]), (BALL[i][1] - BALL[i][5]), BALL[i][5] * 2, BALL[i][5] * 2, 0, 360);
					} else {
						g.setColor(255, 0, 0);
						g.fillArc(BALL[i][0] - BALL[i][5] / 2, BALL[i][1] - BALL[i][5] / 2, BALL[i][5], BALL[i][5], 0, 360);
					}
				}
				// Explosion colour runs from orange to yellow as size grows: size 82 gives 255-18
				// = 237 green. The value is clamped to 0..255, so sizes above 100 stay pure
				// yellow.
				int val = 255 - (100 - BALL[i][5]);
				if (val < 0) {
					val = 0;
				}
				if (val > 255) {
					val = 255;
				}
				g.setColor(255, val, 0);

				if (BALL[i][4] == BALL_STATE_EXPLOSION ) {
					g.fillArc(BALL[i][0] - BALL[i][5] / 2, BALL[i][1]
							- BALL[i][5] / 2, BALL[i][5], BALL[i][5], 0, 360);
				}
				if (BALL[i][4] == BALL_STATE_EXPLOSION_2) {
					g.fillArc(BALL[i][0] - BALL[i][5] / 2, BALL[i][1]- BALL[i][5] / 2, BALL[i][5], BALL[i][5], 0, 360);
				}

			}

			// Draw explosion circle
			if (U_X != -1 && U_Y != -1) {
				// Blast green rises with diameter: at 1 it is 255-100 = 155, and at 96 it is 250.
				g.setColor(255,255 -(U_CIRCLE_LIMIT-U_CIRCLE+1), 0);
				g.fillArc(U_X - U_CIRCLE / 2, U_Y - U_CIRCLE / 2, U_CIRCLE,
						U_CIRCLE, 0, 360);
			}
			af.drawString(g, "Target:" + targetScore + "%", 0, 5, 0, 1);
			af.drawString(g, "Your:" + calculatePixelScore() + "%", 0, 20, 0,
					1);
			swidth = af.stringWidth("LEVEL:" + LEVEL, 1);
			af.drawString(g, "LEVEL:" + LEVEL, getWidth() - swidth, 5, 0, 1);
			break;
		case STATE_IN_SCORE_DISPLAY:

			g.drawImage(BgImage,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		
			af.drawString(g, "TARGET:" + targetScore + "%", 0, 5, 0, 1);
			af.drawString(g, "YOUR:" + calculatePixelScore() + "%", 0, 20, 0,
					1);
			swidth = af.stringWidth("LEVEL:" + LEVEL, 1);
			// After a pass, LEVEL has already been raised, so the level just played (LEVEL-1) is
			// shown instead.
			if (LEVEL - PRE_LEVEL == 0) {
				af.drawString(g, "LEVEL:" + LEVEL, getWidth() - swidth, 5, 0, 1);
			} else {
				af.drawString(g, "LEVEL:" + (LEVEL - 1), getWidth() - swidth, 5, 0,1);
			}
			if (calculatePixelScore() < targetScore) {
				g.drawRegion(text, 0,0, 94, text.getHeight(), Sprite.TRANS_NONE, getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);

				g.drawRegion(button, 0,0, 42, button.getHeight(), Sprite.TRANS_NONE, getWidth()-21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
				g.drawRegion(button, 118,0, 19, button.getHeight(), Sprite.TRANS_NONE, getWidth()-21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);

				} else {
					g.drawRegion(text, 97,0,62, text.getHeight(), Sprite.TRANS_NONE, getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
					// A passed level 100 shows no next button.
					if(LEVEL!=100){
						g.drawRegion(button, 0,0, 42, button.getHeight(), Sprite.TRANS_NONE, getWidth()-21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
						g.drawRegion(button, 90,0, 25, button.getHeight(), Sprite.TRANS_NONE, getWidth()-21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
						}
					}
				
				g.drawRegion(button, 45,0, 42, button.getHeight(), Sprite.TRANS_NONE, 21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
				g.drawRegion(button, 142,0, 18, button.getHeight(), Sprite.TRANS_NONE,21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);

				break;
		case STATE_IMAGE_LOADING:
		
			  
			g.drawImage(BgImage,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
	        // loadingFrame picks one of eight 30-pixel frames in loadingstrip through loadingx.
	        // loadingDot moves a marker across three dot positions 10 pixels apart.
	        g.drawRegion(loadingstrip,loadingx[loadingFrame],0,30,loadingstrip.getHeight(),Sprite.TRANS_NONE,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
	        g.drawRegion(loadingstrip,264,0,68,loadingstrip.getHeight(),Sprite.TRANS_NONE,getWidth()/2,getHeight()/2+loadingstrip.getHeight() ,Graphics.HCENTER|Graphics.VCENTER);

	        g.drawRegion(loadingstrip,333,0,5,loadingstrip.getHeight(),Sprite.TRANS_NONE,getWidth()/2+40,getHeight()/2+loadingstrip.getHeight() ,Graphics.HCENTER|Graphics.VCENTER);
	        g.drawRegion(loadingstrip,333,0,5,loadingstrip.getHeight(),Sprite.TRANS_NONE,getWidth()/2+50,getHeight()/2+loadingstrip.getHeight() ,Graphics.HCENTER|Graphics.VCENTER);
	        g.drawRegion(loadingstrip,333,0,5,loadingstrip.getHeight(),Sprite.TRANS_NONE,getWidth()/2+60,getHeight()/2+loadingstrip.getHeight() ,Graphics.HCENTER|Graphics.VCENTER);
	        g.drawRegion(loadingstrip,339,0,5,loadingstrip.getHeight(),Sprite.TRANS_NONE,getWidth()/2+40+loadingDot,getHeight()/2+loadingstrip.getHeight() ,Graphics.HCENTER|Graphics.VCENTER);
	
	
			g.drawRegion(topimage, 0,0, 124, topimage.getHeight(), Sprite.TRANS_NONE, getWidth()/2,topimage.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawRegion(topimage, 214,0, 31, topimage.getHeight(), Sprite.TRANS_NONE, getWidth()/2,topimage.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);

			g.drawImage(heart,getWidth()/2-heart.getWidth()-30,topimage.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawImage(heart,getWidth()-(getWidth()/2-heart.getWidth()-30),topimage.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			
			g.drawRegion(button,45,0,42,button.getHeight(),Sprite.TRANS_NONE,getWidth()-21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawRegion(button,142,0,18,button.getHeight(),Sprite.TRANS_NONE,getWidth()-21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			break;
		
		case STATE_ALERT:
			g.setColor(0,0,0);
			
			g.fillRect(0, 0, getWidth(), getHeight());
			int width=af.stringWidth("Are you sure ?", 1);
			int width1=af.stringWidth(" you want to exit! ", 1);
			int height=af.getHeight(1);
			af.drawString(g, "Are you sure ?", getWidth()/2-(width/2), getHeight()/2, 0, 1);
			af.drawString(g, " you want to exit! ", getWidth()/2-(width1/2), (getHeight()/2)+height, 0, 1);
			g.drawRegion(button,45,0,42,button.getHeight(),Sprite.TRANS_NONE,21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawRegion(button,142,0,18,button.getHeight(),Sprite.TRANS_NONE,21,getHeight()-button.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			
			break;
		}

	}

	long frameStart;
	long frameTime = 0L;
	Image logo;
	Image splash;
    int []loadingx={0,33,66,99,132,165,198,231};
    int loadingFrame=0;
    int loadingDot=0;
	/**
	 * Game loop on its own thread. It never returns, and it shares all game fields with paint and
	 * the input handlers without synchronization.
	 */
	public void run() {
		int n = 0;
		Random rnd = new Random();
         int logoTicks=0;
         int splashTicks=0;
		while (true) {
			if (currentState == STATE_LOGO) 
			{
				logoTicks++;
			}
			// After 26 frames (~2 s at 80 ms) the logo gives way to the pre-splash screen, which
			// then lasts the same time before the splash.
			if (logoTicks>25) {
				currentState = STATE_PRE_SPLASH;
	            logoTicks=0;
			}
			if (currentState == STATE_PRE_SPLASH) 
			{
				splashTicks++;
			}
			if (splashTicks>25) {
				currentState = STATE_SPLASH;
	            splashTicks=0;
			}	

			if (currentState == STATE_IN_LEVEL) {
				id = 0;
				loadingFrame=0;

				// create new selected ball
				if (n % 10 == 0) {
					// create a new selected ball
					int liveBall = 0;
					// Every 10 frames a new selected ball is chosen. First the live balls fully
					// inside the screen are counted.
					for (int i = 0; i < START_TOTAL_BALL; i++) {
						if (BALL[i][4] == BALL_STATE_LIVE && BALL[i][0] > 0
								&& BALL[i][0] < getWidth() && BALL[i][1] > 0
								&& BALL[i][1] < getHeight()) {
							liveBall++;
						}
					}
					// The count is raised to at least 2 so that liveBall / 2 below is never zero.
					if (liveBall < 3) {
						liveBall = 2;
					}
					for (int i = 0; i < START_TOTAL_BALL; i++) {
						if (BALL[i][4] == BALL_STATE_LIVE && BALL[i][0] > 0
								&& BALL[i][0] < getWidth() && BALL[i][1] > 0
								&& BALL[i][1] < getHeight()) {
							// Java's % keeps the sign, so with 10 on-screen balls f falls in -4..4
							// and each ball is picked with roughly a 1-in-9 chance. With 2 or
							// fewer the modulus is 1, so the first on-screen ball is always taken.
							// If no ball is picked, the previous selection stays.
							int f = rnd.nextInt() % (liveBall / 2);
							if (f == 0) {
								selectedBall = i;
								break;
							}
						}
					}
					n = 0;

				}
				n++;

				for (int i = 0; i < START_TOTAL_BALL; i++) {

					// Rising balls lose 20 per frame. Once speed is zero or negative they lose 200
					// per frame, so they fall faster and faster.
					if (BALL[i][2] > 0) {
						BALL[i][2] = BALL[i][2] - 20;
					} else {
						BALL[i][2] = BALL[i][2] - 200;
					}

					BALL[i][1] = BALL[i][1] - BALL[i][2] / MULTIPLY;
					int VAL_H = 4;
					// Bounce ceiling: on a 320-high screen a ball with speed 5000 turns back once
					// y is above 80 - 50 = 30. Taking the negative of the absolute value keeps it
					// falling on later frames.
					if (BALL[i][1] < getHeight() / VAL_H
							- Math.abs(BALL[i][2]) * 10 / MULTIPLY) {
						BALL[i][2] = Math.abs(BALL[i][2]) * -1;
					}
				}

				// The blast grows 5 pixels per frame: 1, 6, ... 96, 101. At 100 or more it ends
				// and the blast fields reset to -1.
				if (U_CIRCLE < U_CIRCLE_LIMIT && U_CIRCLE != -1) {
					U_CIRCLE += 5;
				}
				if (U_CIRCLE >= U_CIRCLE_LIMIT) {
					U_X = -1;
					U_Y = -1;
					U_CIRCLE = -1;
				}

				checkCollision();
				targetScore();
				// PRE_LEVEL is recorded before LEVEL may be raised. That lets paint and
				// createNewLevel tell a pass from a fail.
				if (levelOver()) {
					n = 0;
					PRE_LEVEL = LEVEL;
					if (calculatePixelScore() >= targetScore) {
						LEVEL++;
					}
					currentState = STATE_IN_SCORE_DISPLAY;
					U_X = -1;
					U_Y = -1;
					U_CIRCLE = -1;
				}
				
			}
		if(currentState==STATE_IMAGE_LOADING)
			{
			
			// Cycles through the eight strip frames and the dot offsets 0, 10 and 20.
			if(loadingFrame < loadingx.length-1)
				loadingFrame++;
			else
				loadingFrame=0;
			if(loadingDot < 20)
				loadingDot+=10;
			else
				loadingDot=0;
				
			}	

			// The 80 ms frame budget minus the frame's work. If a frame takes longer, the negative
			// sleep throws IllegalArgumentException, which is caught, so the loop goes on.
			frameStart = System.currentTimeMillis();
			repaint();
			frameTime = System.currentTimeMillis() - frameStart;
			try {
				Thread.sleep(80L - frameTime);
			} catch (Exception e) {
			}
		}

	}

	public void pointerPressed(int x, int y) {

		switch (currentState) {
		case STATE_SPLASH:
			// Touch play sets touchInput to 1, which raises targets in targetScore by 10 points
			// compared with key play.
			touchInput = 1;
			// The play hit box spans 105 pixels on each side of the centre and the play button's
			// height.
			if (x < getWidth() / 2 + 105 && x >= getWidth() / 2 - 105
                  && y <= getHeight() / 2 + playbutton.getHeight() / 2
                  && y >= getHeight() / 2 - playbutton.getHeight() / 2)
	      {
              createNewLevel();	
	      }
			break;
		case STATE_IN_LEVEL:

			// A tap starts the blast at the tap point, but only while no blast is active.
			if (U_X == -1 && U_Y == -1) {
				U_X = x;
				U_Y = y;
				U_CIRCLE = 1;

			}
			break;
		case STATE_IN_SCORE_DISPLAY:
			// The left button band is x in 0..99 along the bottom button's height, and it opens
			// the exit prompt. The right band is x in width-100..width, and it starts the next
			// level or a replay.
			if (x < 50+50 && x >= 50-50 && y <= getHeight() - button.getHeight()/2+button.getHeight()/2 && y >= getHeight() - button.getHeight()/2-button.getHeight()/2) {
				currentState=STATE_ALERT;
			}
			
			
		if(x<=getWidth()-50+50 && x>=getWidth()-50-50 && y<=getHeight()-button.getHeight()/2+button.getHeight()/2  && y >= getHeight()-button.getHeight()/2-button.getHeight()/2) 
			 {
			createNewLevel() ;
			}	
			break;
		case STATE_IMAGE_LOADING:
			if(x<=getWidth()-50+50 && x>=getWidth()-50-50 && y<=getHeight()-button.getHeight()/2+button.getHeight()/2  && y >= getHeight()-button.getHeight()/2-button.getHeight()/2) 
			{
			promotion.callPromotion(mid, promotion);
			}				
			break;
			
		case STATE_ALERT:
			if (x < 50+50 && x >= 50-50 && y <= getHeight() - button.getHeight()/2+button.getHeight()/2 && y >= getHeight() - button.getHeight()/2-button.getHeight()/2) {
				promotion.callPromotion(mid, promotion);
			}
			
			break;
		}
	}		
	

	public void keyPressed(int key) {

		switch (currentState) {
		case STATE_SPLASH:
		   // Key play sets touchInput to 0, giving the lower target base of 51.
		   touchInput = 0;
			createNewLevel();
			break;
		case STATE_IN_LEVEL:
			// Keys fire the blast from the selected ball's current position instead of a free
			// point.
			if (((key == Canvas.KEY_NUM5) || this.getGameAction(key) == Canvas.FIRE)
					&& U_X == -1 && U_Y == -1) {
				U_X = BALL[selectedBall][0];
				U_Y = BALL[selectedBall][1];
				U_CIRCLE = 1;
			}

			break;
		case STATE_IN_SCORE_DISPLAY:
			if (key ==KeyEvent.getLeftSoftkeyCode(this))
			{
			promotion.callPromotion(mid, promotion);
			}
		   if(key ==KeyEvent.getRightSoftkeyCode(this))
			{
			createNewLevel();
		   }
			break;
		case STATE_IMAGE_LOADING:
           if(key ==KeyEvent.getRightSoftkeyCode(this))
		   {
				promotion.callPromotion(mid, promotion);
		   }

		default:
			break;
		}
	}

	/**
	 * Only balls that are falling and not dead are checked. Any of them still above 110% of the
	 * height (352 on a 320 screen) keeps the level going. The level ends once at least one falling
	 * ball exists and all of them are below that line, or once every ball is dead.
	 */
	public boolean levelOver() {
		boolean ret = false;
		for (int i = 0; i < START_TOTAL_BALL; i++) {
			if (BALL[i][2] < 0
					&& (BALL[i][4] == BALL_STATE_LIVE
							|| BALL[i][4] == BALL_STATE_EXPLOSION || BALL[i][4] == BALL_STATE_EXPLOSION_2)) {
				if (BALL[i][1] < getHeight() * 110 / 100) {
					return false;
				}
				ret = true;
			}
		}

		return ret || calculateScore() == START_TOTAL_BALL;
	}

	public boolean isRendered(int color) {
		// Alpha is ignored. Only pure black RGB counts as unrevealed, so an image pixel that is
		// itself pure black never adds to the score.
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = (color >> 0) & 0xFF;
		if (red == 0 && green == 0 && blue == 0) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Copies from data into renderedData the unrevealed pixels that lie within radius BALL[i][5]/2
	 * of the ball, scanning its bounding square. Screen coordinates are used as image coordinates,
	 * and pixels outside the image are skipped.
	 */
	public void convertToImage(int i) {

		for (int m = BALL[i][1] - BALL[i][5] / 2; m < BALL[i][1] + BALL[i][5]
				/ 2; m++) {
			for (int n = BALL[i][0] - BALL[i][5] / 2; n < BALL[i][0]
					+ BALL[i][5] / 2; n++) {
				if (m >= 0 && m < bg.getHeight() && n >= 0 && n < bg.getWidth()) {
					if (!isRendered(renderedData[(m * bg.getWidth()) + n])) {
						if ((BALL[i][5] / 2) > MathTwistLib
								.sqrt((BALL[i][0] - n) * (BALL[i][0] - n)
										+ (BALL[i][1] - m) * (BALL[i][1] - m)))
							renderedData[(m * bg.getWidth()) + n] = data[(m * bg
									.getWidth())
									+ n];
					}
				}
			}
		}

	}

	/**
	 * Three steps run each frame. Live balls inside the blast radius U_CIRCLE/2 start exploding.
	 * Explosions grow and shrink. Exploding balls then set off live balls within their own radius.
	 */
	public void checkCollision() {

		int col = 10;
		for (int i = 0; i < START_TOTAL_BALL; i++) {
			if (BALL[i][4] == BALL_STATE_LIVE && U_CIRCLE > -1
					&& (U_CIRCLE / 2) > MathTwistLib.sqrt((BALL[i][0] - U_X)
							* (BALL[i][0] - U_X) + (BALL[i][1] - U_Y)
							* (BALL[i][1] - U_Y))) {
				BALL[i][4] = BALL_STATE_EXPLOSION;

				// slow the ball down
				BALL[i][2] = BALL[i][2] / 5;
			}
			if (BALL[i][4] == BALL_STATE_EXPLOSION
					|| BALL[i][4] == BALL_STATE_EXPLOSION_2) {
				if (BALL[i][4] == BALL_STATE_EXPLOSION) {
					// Growth is 25 per frame up to base*10. A base of 7 goes 7, 32, 57, 82, so the
					// peak is 82, the image is revealed with radius 41, and the state changes.
					if (BALL[i][5] < BALL[i][3] * col) {
						BALL[i][5] = BALL[i][5] + 25;
					}

					if (BALL[i][5] >= BALL[i][3] * col) {
						BALL[i][4] = BALL_STATE_EXPLOSION_2;
						convertToImage(i);
					}
				}
				if (BALL[i][4] == BALL_STATE_EXPLOSION_2) {
					// Shrinking is 10 per frame until size is at most base*3. From 82 with base 7
					// it goes 72 ... 22, 12, and then the ball is dead.
					if (BALL[i][5] > BALL[i][3] * 3) {
						BALL[i][5] = BALL[i][5] - 10;
					}

					if (BALL[i][5] <= BALL[i][3] * 3) {
						BALL[i][4] = BALL_STATE_DEAD;
					}
				}
			}

		}

		// Balls set off here with a higher index than i act as triggers later in the same pass, so
		// a chain can spread across several balls in one frame.
		for (int i = 0; i < START_TOTAL_BALL; i++) {
			for (int j = 0; j < START_TOTAL_BALL; j++) {
				if ((i != j)
						&& (BALL[i][4] == BALL_STATE_EXPLOSION || BALL[i][4] == BALL_STATE_EXPLOSION_2)
						&& BALL[j][4] == BALL_STATE_LIVE
						&& (BALL[i][5] / 2) > MathTwistLib
								.sqrt((BALL[i][0] - BALL[j][0])
										* (BALL[i][0] - BALL[j][0])
										+ (BALL[i][1] - BALL[j][1])
										* (BALL[i][1] - BALL[j][1]))) {
					BALL[j][4] = BALL_STATE_EXPLOSION;

					// slow the ball down
					BALL[j][2] = BALL[j][2] / 5;

				}
			}
		}
	}

	/**
	 * Pushes each ball away from (x, y) by 200/d pixels vertically and recomputes x on the line
	 * through the point using an integer slope. Balls in the same column as the point are skipped.
	 * A slope that truncates to 0 leaves x unchanged.
	 */
	public void moveAway(int x, int y) {
		for (int i = 0; i < START_TOTAL_BALL; i++) {
			int d = MathTwistLib.sqrt((x - BALL[i][0]) * (x - BALL[i][0])
					+ (y - BALL[i][1]) * (y - BALL[i][1]));
			if ((BALL[i][0] - x) != 0) {
				int m = (BALL[i][1] - y) / (BALL[i][0] - x);
				int c = BALL[i][1] - m * BALL[i][0];
				if (BALL[i][1] - y > 0) {
					BALL[i][1] = BALL[i][1] + 200 / d;
				} else {
					BALL[i][1] = BALL[i][1] - 200 / d;
				}
				if (m != 0) {
					BALL[i][0] = (BALL[i][1] - c) / m;
				}
			}
		}
	}

	public int calculateScore() {
		int score = 0;
		for (int i = 0; i < START_TOTAL_BALL; i++) {
			if (BALL[i][4] == BALL_STATE_DEAD) {
				score++;
			}
		}
		return score;
	}

	/**
	 * Revealed share as a truncated percentage: 6150 of 10000 pixels gives 61.
	 */
	public int calculatePixelScore() {
		int score = 0;
		for (int i = 0; i < bg.getHeight() * bg.getWidth(); i++) {
			if (isRendered(renderedData[i])) {
				score = score + 1;
			}
		}
		score = (score * 100) / (bg.getHeight() * bg.getWidth());
		return score;
	}

	public int avg(int color, int other) {
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = (color >> 0) & 0xFF;

		int red1 = (other >> 16) & 0xFF;
		int green1 = (other >> 8) & 0xFF;
		int blue1 = (other >> 0) & 0xFF;

		// Averages each channel and forces full alpha. / binds tighter than << and << tighter than
		// |, so 0xFF0000 with 0x0000FF gives 0xFF7F007F.
		return 0xff000000 | (red + red1) / 2 << 16 | (green + green1) / 2 << 8
				| (blue + blue1) / 2;

	}

	int targetScore;
	int touchInput;

	/**
	 * Levels come in bands of four: a level L gets base + (L-1)/4, with base 61 for touch and 51
	 * for keys. Level 100 under touch gives 61 + 24 = 85. Levels above 100 leave targetScore at
	 * its previous value.
	 */
	public void targetScore() {
		if (touchInput == 1) {
			int i = 1;
			int j = 4;
			int k = 0;
			while (j <= 100) {
				if (LEVEL >= i && LEVEL <= j) {
					targetScore = 61 + k;
				}
				i = i + 4;
				j = j + 4;
				k++;
			}
		}

		if (touchInput == 0) {
			int i = 1;
			int j = 4;
			int k = 0;
			while (j <= 100) {
				if (LEVEL >= i && LEVEL <= j) {
					targetScore = 51 + k;
				}
				i = i + 4;
				j = j + 4;
				k++;
			}
		}

	}

  /**
   * Nearest-neighbour scaling: each target pixel is clipped to 1x1 and the source is drawn offset
   * so that source pixel (dx, dy) lands there. With a 200-wide source scaled to 100, x = 10 reads
   * dx = 20 by drawing at -10. This costs width*height draw calls.
   */
  final Image rescaleImage(Image image, int width, int height) {
    int sourceWidth = image.getWidth();
    int sourceHeight = image.getHeight();
    Image newImage = Image.createImage(width, height);
    Graphics g = newImage.getGraphics();
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        g.setClip(x, y, 1, 1);
        int dx = (x * sourceWidth / width);
        int dy = (y * sourceHeight / height);		
        g.drawImage(image, x - dx, y - dy,Graphics.LEFT|Graphics.TOP);
      }
    }
    // Returns an immutable copy of the mutable drawing surface.
    return Image.createImage(newImage);
  }	
}
