/*
 * Creates the game, menu, splash and score screens, registers itself in GameContext, records the
 * screen size, and passes pause requests to GameContext.
 */
import javax.microedition.lcdui.Display;

public class IQ extends cMidlet {

    public GameCanvas gameCanvas;
    public MenuScreen menuScreen;
    public SplashScreen splashScreen;
    public ScoreScreen scoreScreen;
    
    public IQ() {
        Display.getDisplay(this);
    }

    public final void init() {
        gameCanvas = new GameCanvas();
        menuScreen = new MenuScreen();
        splashScreen = new SplashScreen();
        scoreScreen = new ScoreScreen();
        
        GameContext.midlet = this;
        // Full-screen mode is set before getWidth is read, so screenWidth holds the full-screen
        // width.
        gameCanvas.setFullScreenMode(true);
        screenWidth = gameCanvas.getWidth();
        screenHeight = 305;
    }

    public final void showGame() {
        show(gameCanvas, -1);
    }

    public final void pauseApp() {
        GameContext.pause();
    }
}
