/*
 * Runs the intro: an animated logo (state 1), two centred splash images (states 2 and 3), an
 * optional language picker (state 4) and a sound prompt (state 5) that opens the menu screen.
 * onUpdate advances state and stateTick once per frame and then sleeps, onPaint draws whatever the
 * current state shows, and onKeyPressed acts only in states 0, 4 and 5. state, stateTick and
 * selected are static, so every instance shares them. onStageChange loads images and data and
 * starts state 1, and onLeave drops the logo and flag images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends GameScreen2 {
	/**
	 * stateTick counts frames within the current state and is reset on each transition; selected
	 * is the highlighted language row, 0 to 5.
	 */
	private static int state, stateTick, selected;
	private int lineHeight;

	public final void onStageChange(int mode) {
		initGlobalImages();
		loadData();
		loadIntroImages();
		markFullRepaint();
	}

	private void loadIntroImages() {
		logoImages = new Image[3];
		loadLogoImages();
		flagImages = new Image[6];
		loadFlagImages();
		// Height of each background stripe drawn by paintFrame; a 208-pixel screen gives 11.
		lineHeight = cMidlet.screenHeight / 18;
		state = 1;
	}

	public final void onKeyPressed(int keyCode) {
		int key = cMidlet.mapKeyCode(keyCode);
		switch (state) {
		// State 0 is the static default, so a key press there reloads the images and starts the
		// logo animation.
		case 0:
			loadIntroImages();
			break;
		case 1:
		case 2:
		case 3:
			break;
		case 4:
			switch (key) {
			// mapKeyCode turns KEY_NUM2 into 1 and KEY_NUM8 into 6; the selection wraps, so moving
			// up from row 0 lands on row 5.
			case 1:
				if (--selected < 0)
					selected = 5;
				break;
			case 6:
				if (++selected > 5)
					selected = 0;
				break;
			case 20:
			case 21:
				// The language is set and its text loaded before saveData runs, so the saved data
				// carries the new choice.
				cMidlet.language = selected;
				loadTextLanguage(cMidlet.language);
				state = 5;
				saveData();
				break;
			}
			break;
		case 5:
			switch (key) {
			case 20:
			case 21:
				cMidlet.soundEnabled = true;
				cMidlet.switchScreen(midlet.menuScreen, -1);
				saveData();
				break;
			// Turns sound off and opens the menu without calling saveData.
			case 22:
				cMidlet.soundEnabled = false;
				cMidlet.switchScreen(midlet.menuScreen, -1);
				break;
			}
			break;
		}
	}

	public final void onPaint(Graphics graphics) {
		GfxUtil.fillRect(graphics, 0, 0, cMidlet.screenWidth, cMidlet.screenHeight, 0xFFFFFF);
		switch (state) {
		case 1:
			// xOffsets and yOffsets are read at stateTick - 4, covering ticks 4 to 20; widths is
			// read at stateTick - 7, capped at index 12.
			byte xOffsets[] = { -8, 3, 3, 11, 12, 13, 20, 21, 22, 27, 29,
					35, 38, 44, 47, 54, 57 };
			byte yOffsets[] = { 10, 13, 21, 10, 12, 21, 7, 11, 21, 9, 21, 10,
					21, 10, 21, 12, 15 };
			byte widths[] = { 13, 13, 13, 22, 22, 22, 30, 30, 38, 38, 48, 48,
					57 };
			// The shift binds after the subtraction, so the 57-by-30 logo is centred: a 176-wide
			// screen gives baseX 59.
			short baseX = (short) (cMidlet.screenWidth - 57 >> 1);
			short baseY = (short) (cMidlet.screenHeight - 30 >> 1);
			if (stateTick == 2 || stateTick == 3)
				drawClipped(graphics, logoImages[0], baseX - 14, baseY + 24, 15, 1, 30, 100);
			if (stateTick == 3)
				drawClipped(graphics, logoImages[0], baseX - 12, baseY + 20, 12, 7, 18, 100);
			// The strip widens with the tick: tick 7 shows 13 pixels and tick 19 shows all 57. Its
			// height grows from 13 to 19 after tick 18.
			if ((stateTick >= 7 && stateTick <= 22) || stateTick == 30)
				drawClipped(graphics, logoImages[0], baseX, baseY + 11, widths[Math.min(12, stateTick - 7)],
						stateTick <= 18 ? 13 : 19, 0, 51);
			// Reveals from the right edge: tick 21 shows 19 pixels at offset 38, tick 22 shows 38
			// at offset 19, and later ticks show all 57.
			if (stateTick >= 21 && stateTick <= 28)
				drawClipped(graphics, logoImages[0], baseX + (stateTick < 23 ? 57 - 19 * (stateTick - 20) : 0),
						baseY + 11, stateTick < 23 ? 19 * (stateTick - 20) : 57, 19,
						stateTick < 23 ? 57 - 19 * (stateTick - 20) : 0, 32);
			if ((stateTick >= 25 && stateTick <= 27) || stateTick == 30)
				drawClipped(graphics, logoImages[0], baseX + 5, baseY, 51, 16, 0, 0);
			// Grows in steps of 17 pixels: 17 at tick 26, 34 at tick 27 and the full 51 at tick
			// 28.
			if (stateTick >= 26 && stateTick <= 28)
				drawClipped(graphics, logoImages[0], baseX + 5, baseY,
						stateTick < 28 ? 17 * (stateTick - 25) : 51, 16, 0, 16);
			// An 8-by-8 piece follows the offset tables up to tick 20, so tick 4 places it at (-8,
			// 10); ticks 24 and 25 fix it at (11, 3).
			if (stateTick == 4 || stateTick == 5 || stateTick == 7
					|| stateTick == 8 || stateTick == 10 || stateTick == 11
					|| stateTick == 13 || stateTick == 15 || stateTick == 17
					|| stateTick == 19 || stateTick == 20 || stateTick == 24
					|| stateTick == 25)
				drawClipped(graphics, logoImages[0], baseX + (stateTick < 24 ? xOffsets[stateTick - 4] : 11),
						baseY + (stateTick < 24 ? yOffsets[stateTick - 4] : 3), 8, 8, 0, 100);
			if (stateTick == 6 || stateTick == 9 || stateTick == 12
					|| stateTick == 14 || stateTick == 16 || stateTick == 18)
				drawClipped(graphics, logoImages[0], baseX + xOffsets[stateTick - 4], baseY + yOffsets[stateTick - 4],
						10, 6, 8, 100);
			if (stateTick == 29)
				drawClipped(graphics, logoImages[0], baseX, baseY, 57, 30, 0, 70);
			break;

		case 2:
			GfxUtil.drawImage(graphics, drawX - (logoImages[1].getWidth() / 2), drawY - (logoImages[1].getHeight() / 2),
					logoImages[1]);
			break;
		case 3:
			GfxUtil.drawImage(graphics, drawX - (logoImages[2].getWidth() / 2), drawY - (logoImages[2].getHeight() / 2),
					logoImages[2]);
			break;
		case 4:
			paintFrame(graphics);
			GfxUtil.drawImage(graphics, drawX - (globalImages[27].getWidth() / 2), 17, globalImages[27]);
			TextRenderer.selectFont(0);
			textDrawer.loadPageBytes(0, 30, 2, 1, textData);
			TextRenderer.drawPage(graphics, drawX, 20, 5, 0);
			GfxUtil.drawImage(graphics, drawX - 60, 59 + selected * 20, globalImages[13]);
			TextRenderer.selectFont(0);
			for (int i = 0; i < 6; i++) {
				GfxUtil.drawImage(graphics, drawX - 40, 60 + i * 20, flagImages[i]);
				textDrawer.loadPageBytes(1 + i, 30, 2, 1, textData);
				TextRenderer.drawPage(graphics, drawX - 10, 59 + i * 20, 5, 1);
			}
			drawTextAligned(graphics, 7, 1);
			break;

		case 5:
			paintFrame(graphics);
			textDrawer.loadPageBytes(8, 20, 2, 1, textData);
			TextRenderer.drawPage(graphics, drawX, drawY - 25, 5, 0);
			drawTextAligned(graphics, 9, 1);
			drawTextAligned(graphics, 10, 2);
		}
	}

	/**
	 * Shows a width-by-height window of the image at (x, y) by clipping to that rectangle and
	 * shifting the image so that source point (xOffset, yOffset) lands on (x, y). A null image or
	 * a rectangle wholly off screen draws nothing. Each call sets its own clip.
	 */
	private static void drawClipped(Graphics g, Image image, int x, int y, int width, int height,
			int xOffset, int yOffset) {
		if (image == null)
			return;
		if (x > cMidlet.screenWidth || y > cMidlet.screenHeight || x + width < 0
				|| y + height < 0)
			return;
		g.setClip(x, y, width, height);
		GfxUtil.drawImage(g, x - xOffset, y - yOffset, image);
	}

	public final void onUpdate() {
		switch (state) {
		case 1:
			// Starts sound 37 once, without looping; at tick 38 it stops and moves to state 2.
			if (stateTick == 1)
				cMidlet.playSound(37, false);
			else if (stateTick >= 38) {
				cMidlet.stopSound();
				state = 2;
				// The increment that follows means each new state starts counting at 1.
				stateTick = 0;
			}
			stateTick++;
			break;
		case 2:
			if (stateTick >= 20) {
				state = 3;
				stateTick = 0;
			}
			stateTick++;
			break;
		case 3:
			if (stateTick >= 20) {
				// With the language forced to NONE and hardMode off, the player picks a language;
				// otherwise the picker is skipped, with language 1 where none is set.
				state = cMidlet.language == -1 && !hardMode ? 4 : 5;
				if (cMidlet.language == -1)
					cMidlet.language = 1;
				// The text is loaded in both branches, so the picker in state 4 also has text to
				// show.
				loadTextLanguage(cMidlet.language);
				stateTick = 0;
			}
			stateTick++;
			break;
		default:
			break;
		}
		try {
			// The frame delay is 30 * (2 - difficulty) ms: 60 for difficulty 0, 30 for 1, 0 for 2.
			// An interrupt just ends the sleep early.
			Thread.sleep(30 * (2 - difficulty));
		} catch (Exception e1) {
		}
		markFullRepaint();
	}

	/**
	 * Paints one stripe of lineHeight per entry of bgColors, starting 10 pixels above cursorY. It
	 * then tiles image 26 in 5 columns 48 apart and 9 rows 40 apart, moved down by frameCount % 40
	 * so the pattern scrolls and wraps every 40 frames. Row -1 fills the gap left at the top.
	 */
	private void paintFrame(Graphics graphics) {
		for (int j = 0; j < bgColors.length; j++) {
			graphics.setColor(bgColors[j]);
			graphics.fillRect(cursorX, cursorY + j * lineHeight - 10, cMidlet.screenWidth, lineHeight);
		}
		for (int j = 0; j < 5; j++)
			for (int i = -1; i < 8; i++)
				GfxUtil.drawImage(graphics, drawX - 96 + j * 48 - digitOffsetX[26],
						cursorY  + i * 40 + frameCount % 40 - digitOffsetY[26], globalImages[26]);
	}

	/**
	 * The arrays are rebuilt by onStageChange, which applyScreen runs again because it clears
	 * initialized on the screen being left.
	 */
	public final void onLeave() {
		if (logoImages != null)
			logoImages = null;
		if (flagImages != null)
			flagImages = null;
		System.gc();
	}

}
