import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends GameBase {

    private boolean blink = false;

    public final void onKey(int param) {
        // Keys in the first frames are ignored, so a press carried over from the intro does not
        // skip this screen.
        if (frame > 2) {
            cMidlet.setScreen(midlet.gameScreen, -1);
        }
    }

    public final void paint(Graphics g) {
        // The four images stack downward, each below the previous one.
        GfxUtil.drawImage(g, offsetX, 0, logoImages[0]);
        int y = logoImages[0].getHeight();
        GfxUtil.drawImage(g, offsetX, y, logoImages[1]);
        y += logoImages[1].getHeight();
        GfxUtil.drawImage(g, offsetX, y, logoImages[2]);
        y += logoImages[2].getHeight();
        GfxUtil.drawImage(g, offsetX, y, logoImages[3]);
        if (blink) {
            TextRenderer.selectFont(0);
            text.loadPageBytes(11, 20, 2, 1, fontData);
            TextRenderer.drawPage(g, centerX, cMidlet.screenHeight - 33, 4, 0);
        }
    }

    public final void enter(int param) {
        this.setFullScreenMode(true);
        logoImages = new Image[4];
        loadLogoImages();
        // Track 20 loops until unload stops it.
        cMidlet.playSound(20, true);
        this.tickFrame();
    }

    public final void update() {
        if (frame % 10 == 0) {
            // Toggles every 10 frames, so the prompt shows for 10 and hides for 10.
            blink = !blink;
        }
        this.tickFrame();
    }

    public final void unload() {
        cMidlet.stopSound();
        if (logoImages != null) {
            logoImages = null;
        }
        System.gc();
    }

}
