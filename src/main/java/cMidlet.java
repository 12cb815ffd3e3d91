/*
 * An abstract MIDlet base that owns the app lifecycle, global settings and one worker thread that
 * switches screens. On its first call, startApp lets the subclass build its screens, lays out a
 * centred area of at most 176 by 220 pixels, queues the first screen and starts the thread.
 * switchScreen records a pending screen and notifies. run applies that screen under the lock and
 * then runs the screen's own loop. Static helpers cover random numbers, sound, key mapping and
 * scaling.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class cMidlet extends MIDlet implements Runnable {
	/**
	 * Filled in by the subclass's initGame, before startApp uses them for layout.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private Display display;
	private static Random random;
	private static cMidlet instance;
	public static MidiPlayer soundManager = new MidiPlayer();
	/**
	 * Set by playSound even when sound is off, so it shows that a looping sound was asked for.
	 */
	public static boolean busy = false;
	public static boolean soundEnabled = true;
	public static String version = null;
	/**
	 * readAppProperties sets 0 to 5 for EN, DE, FR, ES, IT and PT, and -1 for NONE.
	 */
	public static int language = 0;
	public static boolean moreGames = false;
	public String moreUrl = null;
	/**
	 * True while no switch is pending; queueScreen clears it and run waits while it is true.
	 */
	private boolean ready = true;
	private GameScreen2 nextScreen;
	private GameScreen2 previousScreen = null;
	public GameScreen2 currentScreen = null;
	private int nextMode;
	public static int nextSlot;
	public static boolean stage1Loaded;
	public static int[] stageSlots = new int[7];

	public final void startApp() {
		readAppProperties();
		// display is null only before the first start, so a restart after pause rereads the
		// properties and skips setup. instance must be set before showFirstScreen, which queues
		// through it.
		if (display == null) {
			instance = this;
			initGame();
			// A 240-by-320 screen gives menuX 176, menuY 220, cursorX 32, cursorY 50, drawX 120
			// and drawY 160.
			GameScreen2.menuX = Math.min(screenWidth, 176);
			GameScreen2.menuY = Math.min(screenHeight, 220);
			GameScreen2.cursorX = (screenWidth - GameScreen2.menuX) / 2;
			GameScreen2.cursorY = (screenHeight - GameScreen2.menuY) / 2;
			GameScreen2.drawX = screenWidth / 2;
			GameScreen2.drawY = screenHeight / 2;
			random = new Random();
			showFirstScreen();
			display = Display.getDisplay(this);
			// Initialize and start that thread
			new Thread(this).start();
		}
	}

	/**
	 * Shows the first screen of the application. Called once at the start of the application.
	 */
	public abstract void showFirstScreen();

	/**
	 * Creates the screens of the application.
	 */
	public abstract void initGame();

	public void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		random = null;
		display = null;
		instance = null;
		GameScreen2.midlet = null;
		System.gc();
	}

	public final void exitApp() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception ex) {
			return;
		}
	}

	public final void readAppProperties() {
		// Each attribute read here must exist in the descriptor, because methods are called
		// directly on each returned value.
		byte[] b = this.getAppProperty("MIDlet-Version").getBytes();
		version = new String(b);
		// an unknown value keeps the current language
		if (this.getAppProperty("Force-Language").equals("EN"))
			language = 0;
		else if (this.getAppProperty("Force-Language").equals("DE"))
			language = 1;
		else if (this.getAppProperty("Force-Language").equals("FR"))
			language = 2;
		else if (this.getAppProperty("Force-Language").equals("ES"))
			language = 3;
		else if (this.getAppProperty("Force-Language").equals("IT"))
			language = 4;
		else if (this.getAppProperty("Force-Language").equals("PT"))
			language = 5;
		else if (this.getAppProperty("Force-Language").equals("NONE"))
			language = -1;
		moreGames = this.getAppProperty("More-Games").equals("ON");
		moreUrl = this.getAppProperty("More-Url");
		this.getAppProperty("Force-SFC").equals("ON");
	}

	public final void run() {
		// destroyApp clears instance, but the loop sees that only after the current screen's run
		// returns.
		while (instance != null) {
			// wait until screen switch
			synchronized (this) {
				try {
					while (ready)
						wait();
				} catch (Exception e) {
				}
				applyScreen(nextScreen, nextMode);
				ready = true;
			}
			// run the new screen
			currentScreen.run();
		}
	}

	public static void switchScreen(GameScreen2 screen, int mode) {
		instance.queueScreen(screen, mode);
	}

	/**
	 * Only one switch can be pending: a second call before run applies the first replaces it.
	 */
	private synchronized void queueScreen(GameScreen2 screen, int mode) {
		if (currentScreen != null)
			currentScreen.pause(); 
		nextScreen = screen;
		nextMode = mode;
		ready = false;
		notify();
	}

	private void applyScreen(GameScreen2 screen, int mode) {
		// A null screen swaps back to the previous screen and forces mode to -1.
		if (screen == null) // swap the previous vs. current screen
		{
			GameScreen2 temp = currentScreen;
			currentScreen = previousScreen;
			previousScreen = temp;
			mode = -1; // reset the mode
		} else { // new screen
			previousScreen = currentScreen;
			currentScreen = screen;
		}
		// let the previous screen release its resources
		if (previousScreen != null) {
			// Clearing initialized makes the screen reinitialise through onStageChange the next
			// time it becomes current.
			previousScreen.initialized = false;
			previousScreen.onLeave();
		}
		if (!currentScreen.initialized) {
			currentScreen.onStageChange(mode);
			currentScreen.initialized = true;
		}
		currentScreen.resume();
		instance.display.setCurrent(currentScreen);

	}

	/**
	 * Returns a value from min to max - 1; randomRange(3, 7) gives 3 to 6.
	 */
	public static int randomRange(int min, int max) {
		return min + (Math.abs(random.nextInt()) % (max - min));
	}

	/**
	 * nextInt can be negative and % keeps the sign, so the result lies between -maxVal and maxVal,
	 * both excluded.
	 */
	public static int randomInt(int maxVal) {
		return random.nextInt() % maxVal;
	}

	public static void resetStageSlots() {
		nextSlot = 0;
		stage1Loaded = false;
	}

	public static void playSound(int index, boolean loop) {
		busy = loop;
		if (!soundEnabled)
			return;
		soundManager.play(index, loop);
	}

	public static void stopSound() {
		soundManager.stop();
		busy = false;
	}

	public static int mapKeyCode(int keyCode) {
		// KEY_NUM6 becomes 5, KEY_NUM8 becomes 6, -8 becomes 48, KEY_NUM4 becomes 2, KEY_NUM2
		// becomes 1 and KEY_NUM5 becomes 20; any other code passes through unchanged.
		keyCode = keyCode == Canvas.KEY_NUM6 ? 5 : keyCode == Canvas.KEY_NUM8 ? 6 : keyCode == -8 ? 48 : keyCode == Canvas.KEY_NUM4 ? 2
				: keyCode == Canvas.KEY_NUM2 ? 1 : keyCode == Canvas.KEY_NUM5 ? 20 : keyCode;
		return keyCode;
	}

	/**
	 * Returns value * denominator / numerator in integer arithmetic, and 0 when numerator is zero
	 * or negative.
	 */
	public static int scaleValue(int value, int numerator, int denominator) {
		if (numerator > 0) {
			// Value and numerator are halved together until value times denominator fits in 16-bit
			// range; e.g. 40000, 100, 2 becomes 10000, 25, giving 800 as before. The numerator is
			// not halved below 1.
			while (value > 32767 / denominator && numerator > 1) {
				value /= 2;
				numerator /= 2;
			}
			return (value * denominator) / numerator;
		}
		return 0;
	}

	/**
	 * Copies forward one byte at a time, so an out-of-range index throws only after the earlier
	 * bytes have been written.
	 */
	public static void copyBytes(byte[] dest, int destOffset, byte[] src, int srcOffset, int length) {
		for (int i = 0; i < length; i++)
			dest[destOffset + i] = src[srcOffset + i];
	}
}
