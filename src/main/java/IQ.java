import javax.microedition.lcdui.Display;

public class IQ extends cMidlet {
	public IntroScreen introScreen;
	public MenuScreen menuScreen;
	public GameScreen gameScreen;
	public BoardPanel boardPanel;

	/**
	 * Constructor, initializes the display subsystem.
	 */
	public IQ() {
		// The display is fetched again in startApp once the screens exist; this call only wakes
		// the display subsystem for this MIDlet.
		Display.getDisplay(this);
	}

	/**
	 * Called when the application enters pause mode.
	 */
	public final void pauseApp() {
		GameScreen2.resetMidlet();
	}

	/**
	 * Creates the screens and reads the screen size.
	 */
	public final void initGame() {
		introScreen = new IntroScreen();
		menuScreen = new MenuScreen();
		gameScreen = new GameScreen();
		boardPanel = new BoardPanel();
		// Screens reach the MIDlet through this static, so it must be set before any screen is
		// switched to.
		GameScreen2.midlet = this;
		introScreen.setFullScreenMode(true);
		// The intro screen is full screen first, so its size is the usable screen size for every
		// layout value derived in startApp.
		screenWidth = introScreen.getWidth();
		screenHeight = introScreen.getHeight();
	}

	/**
	 * Switches to the intro screen.
	 */
	public final void showFirstScreen() {
		switchScreen(introScreen, -1);
	}
}
