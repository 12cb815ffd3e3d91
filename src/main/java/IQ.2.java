import javax.microedition.lcdui.Display;

public class IQ extends cMidlet {

    public IntroScreen introScreen;
    public LogoScreen logoScreen;
    public GameScreen gameScreen;
    public BoardPanel helpScreen;

    public IQ() {
        Display.getDisplay(this);
    }

    @Override
    public final void initGame() {
        introScreen = new IntroScreen();
        logoScreen = new LogoScreen();
        gameScreen = new GameScreen();
        helpScreen = new BoardPanel();
        // Screens reach one another through this field, as in midlet.logoScreen.
        GameBase.midlet = this;
        introScreen.setFullScreenMode(true);
        // Size is read after switching to full screen; startApp derives view size and offsets from
        // these values.
        screenWidth = introScreen.getWidth();
        screenHeight = introScreen.getHeight();
    }

    @Override
    public final void startGame() {
        setScreen(introScreen, -1);
    }

    @Override
    public final void pauseApp() {
        GameBase.pauseGame();
    }
}
