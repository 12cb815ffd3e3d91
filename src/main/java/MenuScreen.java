/*
 * Draws four title images stacked from the top of the screen, blinks a line of hint text and opens
 * the game screen on any key press. Images and the looping sound are started on entry and released
 * on leave.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameScreen2 {
	private boolean showHint = false;

	public final void onKeyPressed(int keyCode) {
		// Key presses during the first frames after the screen appears are ignored.
		if (frameCount > 2) { 
			cMidlet.switchScreen(midlet.gameScreen, -1);
		}
	}

	public final void onPaint(Graphics graphics) {
		GfxUtil.drawImage(graphics, cursorX, 0, titleImages[0]);
		// Each image is placed directly below the one before, so y adds up the heights.
		int y = titleImages[0].getHeight();
		GfxUtil.drawImage(graphics, cursorX, y, titleImages[1]);
		y += titleImages[1].getHeight();
		GfxUtil.drawImage(graphics, cursorX, y, titleImages[2]);
		y += titleImages[2].getHeight();
		GfxUtil.drawImage(graphics, cursorX, y, titleImages[3]);
		if (showHint) {
			TextRenderer.selectFont(0);
			textDrawer.loadPageBytes(11, 30, 2, 1, textData);
			TextRenderer.drawPage(graphics, drawX, cMidlet.screenHeight - 42, 5, 0);
		}

	}

	public final void onStageChange(int mode) {
		setFullScreenMode(true);
		titleImages = new Image[4];
		loadTitleImages();
		cMidlet.playSound(20, true);
		markFullRepaint();
	}

	public final void onUpdate() {
		// Toggles every 10 frames, so the hint shows for 10 frames and hides for 10.
		if (frameCount % 10 == 0)
			showHint = !showHint;
		markFullRepaint();
	}

	public final void onLeave() {
		cMidlet.stopSound();
		if (titleImages != null)
			titleImages = null;
		System.gc();
	}
}
