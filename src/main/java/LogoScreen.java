/*
 * Title screen that stacks four title images down from the top at cursorX and blinks a text line
 * near the bottom. onStageChange loads the images and starts a looping track. onUpdate toggles the
 * blink every 10 frames and requests full repaints. A key switches to the game screen, and onLeave
 * stops sound and drops the images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends GameScreen2 {

    private boolean blink = false;

    public final void onKeyPressed(int keyCode) {
        // Presses are ignored until frameCount exceeds 2.
        if (frameCount > 2) {
            cMidlet.switchScreen(midlet.gameScreen, -1);
        }
    }

    public final void onPaint(Graphics g) {
        GfxUtil.drawImage(g, cursorX, 0, titleImages[0]);
        int y = titleImages[0].getHeight();
        GfxUtil.drawImage(g, cursorX, y, titleImages[1]);
        y += titleImages[1].getHeight();
        GfxUtil.drawImage(g, cursorX, y, titleImages[2]);
        y += titleImages[2].getHeight();
        GfxUtil.drawImage(g, cursorX, y, titleImages[3]);
        if (blink) {
            TextRenderer.selectFont(0);
            // The page is reloaded on each paint while blink is on, then drawn 33 pixels above the
            // screen bottom.
            textDrawer.loadPageBytes(11, 20, 2, 1, textData);
            TextRenderer.drawPage(g, drawX, cMidlet.screenHeight - 33, 4, 0);
        }
    }

    public final void onStageChange(int mode) {
        this.setFullScreenMode(true);
        titleImages = new Image[4];
        loadTitleImages();
        // Track 20 loops until onLeave stops it.
        cMidlet.playSound(20, true);
        this.markFullRepaint();
    }

    public final void onUpdate() {
        if (frameCount % 10 == 0) {
            blink = !blink;
        }
        this.markFullRepaint();
    }

    public final void onLeave() {
        cMidlet.stopSound();
        if (titleImages != null) {
            titleImages = null;
        }
        System.gc();
    }

}
