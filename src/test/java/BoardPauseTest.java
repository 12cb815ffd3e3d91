/*
 * Tests the pause menu of a stage 5 round. paused() plays into the round, waits until the
 * challenge panel is gone, then pauses. pause() waits both for the menu's state and for its pixels
 * on screen. row() steps down to a row and takes it. Rows run from 0 (resume) to 4 (exit) and wrap
 * at both ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The board's pause menu (left soft key): resume, settings, how to play, main menu, exit. */
@RunWith(Phone.class)
public class BoardPauseTest {
	/**
	 * Compared with Board.pixel, which drops the alpha byte, so each is a plain RGB value.
	 */
	private static final int FRAME = 0x5AB2FD, FILL = 0x153879; // a dialog's border and inside

	/** A round of stage 5 past its challenge panel, paused. */
	private static IQ paused() throws Exception {
		IQ m = Phone.toMenu();
		GameScreen2.rankInitials[5] = 2;
		Board.fromMenu(m, 5);
		Board.dismissPanel();
		// Waits for isDemo to clear so that the pause key comes only after the panel is gone.
		Phone.await("panel gone", () -> !BoardPanel.isDemo);
		pause();
		return m;
	}

	private static void pause() throws Exception {
		Phone.key(Phone.LSOFT);
		Phone.await("pause menu", () -> BoardPanel.drawExtras && BoardPanel.menuState == -1 && BoardPanel.menuRow == 0);
		// The flags alone do not prove that the menu was painted, so a border pixel and an inside
		// pixel are sampled.
		Phone.await("menu drawn", () -> Board.pixel(58, 160) == FRAME && Board.pixel(120, 160) == FILL);
	}

	/** Moves to the row and takes it. */
	private static void row(int r) throws Exception {
		// Only DOWN is pressed, and each step is awaited before the next key; a row above the
		// current one is reached by wrapping past 4 to 0.
		while (BoardPanel.menuRow != r) {
			int at = BoardPanel.menuRow;
			Phone.key(Phone.DOWN);
			Phone.await("next row", () -> BoardPanel.menuRow != at);
		}
		Phone.key(Phone.FIRE);
	}

	@Test
	public void pauseStopsTheRoundsClocksAndResumeGoesOn() throws Exception {
		IQ m = Phone.toMenu();
		GameScreen2.rankInitials[5] = 2;
		Board.fromMenu(m, 5);
		Board.skipHint();
		Board.awaitAnswer();
		assertNotEquals("no menu in play", FRAME, Board.pixel(58, 160));
		pause();
		int time = Board.i("timeLeft"), frame = GameScreen2.frameCount;
		// Over 10 frames pass while paused, yet timeLeft must not move.
		Phone.await("frames drawn", () -> GameScreen2.frameCount > frame + 10); // over a gauge step
		assertEquals("the gauge stands", time, Board.i("timeLeft"));
		Phone.key(Phone.UP);
		Phone.await("rows wrap", () -> BoardPanel.menuRow == 4);
		Phone.key(Phone.DOWN, Phone.FIRE); // row 0: resume
		int[] first = new int[1]; // the gauge as first seen moving
		// Each reading is stored in first[0], a one-element array because a lambda cannot assign a
		// local; the first rise must be exactly one step, so the paused time was not counted.
		Phone.await("resumed", () -> !BoardPanel.drawExtras && (first[0] = Board.i("timeLeft")) > time);
		assertEquals("no catching up", time + 1, first[0]);
		Phone.await("menu gone", () -> Board.pixel(58, 160) != FRAME);
		pause();
		Phone.key('*');
		Phone.await("'*' resumes", () -> !BoardPanel.drawExtras);
	}

	@Test
	public void settingsChangeSoundSpeedInstructionsAndLanguage() throws Exception {
		paused();
		row(1);
		Phone.await("settings", () -> BoardPanel.menuState == 1 && BoardPanel.optionPage == 0 && BoardPanel.optionCol == 0);
		Phone.frames();
		Phone.key(Phone.FIRE); // sound off
		Phone.key(Phone.DOWN, Phone.FIRE); // speed 3 -> 4
		Phone.key(Phone.DOWN, Phone.FIRE); // instructions off
		Phone.key(Phone.DOWN, Phone.FIRE); // language list
		Phone.await("language list", () -> BoardPanel.optionPage == 1);
		Phone.frames();
		Phone.key(Phone.DOWN, Phone.FIRE); // language 1
		Phone.await("settings page", () -> BoardPanel.optionPage == 0 && BoardPanel.optionCol == 3);
		Phone.key(Phone.RSOFT);
		Phone.await("pause menu", () -> BoardPanel.menuState == -1);
		assertFalse(cMidlet.soundEnabled);
		assertEquals(1, GameScreen2.difficulty);
		assertFalse(GameScreen2.musicOn);
		assertEquals(1, cMidlet.language);
		Phone.key(Phone.UP, Phone.FIRE); // resume saves
		Phone.await("resumed", () -> !BoardPanel.drawExtras);
		Phone.await("saved: sound, language, speed, instructions", () -> {
			// Record bytes 0, 1, 2 and 0x3f hold sound, language, speed and instructions, as the
			// wait's label lists.
			byte[] r = Phone.record();
			return r[0] == 0 && r[1] == 1 && r[2] == 1 && r[0x3f] == 0;
		});
	}

	@Test
	public void howToPlayHasEightPages() throws Exception {
		paused();
		row(2);
		Phone.await("how to play", () -> BoardPanel.menuState == 2 && BoardPanel.optionRow == 0);
		Phone.await("its box drawn", () -> Board.pixel(59, 100) == FRAME);
		Phone.key(Phone.LEFT);
		// LEFT from page 0 wraps to 7, so the pages are 0 to 7; two RIGHTs go 7, 0, 1.
		Phone.await("pages wrap", () -> BoardPanel.optionRow == 7);
		Phone.key(Phone.RIGHT, Phone.RIGHT);
		Phone.await("page 2", () -> BoardPanel.optionRow == 1);
		Phone.frames();
		Phone.key(-8); // clear: back
		// Back returns to the pause menu with its row still on 2.
		Phone.await("pause menu", () -> BoardPanel.menuState == -1 && BoardPanel.menuRow == 2);
	}

	@Test
	public void mainMenuIsAskedFirst() throws Exception {
		IQ m = paused();
		row(3);
		Phone.await("asked", () -> BoardPanel.menuState == 6);
		Phone.await("question drawn", () -> Board.pixel(0, 160) == FRAME);
		Phone.key(Phone.RSOFT); // no
		Phone.await("pause menu", () -> BoardPanel.menuState == -1);
		Phone.key(Phone.FIRE);
		Phone.await("asked", () -> BoardPanel.menuState == 6);
		Phone.key(Phone.FIRE); // yes
		Phone.await("main menu", () -> m.currentScreen == m.gameScreen && GameScreen.state == 0);
		assertFalse(BoardPanel.drawExtras);
	}

	@Test
	public void exitIsAskedFirst() throws Exception {
		paused();
		// UP from row 0 wraps to row 4, which is exit.
		Phone.key(Phone.UP, Phone.FIRE);
		Phone.await("asked", () -> BoardPanel.menuState == 7);
		Phone.key(-8); // no
		Phone.await("pause menu", () -> BoardPanel.menuState == -1);
		Phone.key(Phone.FIRE);
		Phone.await("asked", () -> BoardPanel.menuState == 7);
		Phone.key(Phone.FIRE); // yes
		Phone.await("destroyed", () -> Phone.destroyed);
		assertNull(GameScreen2.midlet);
	}
}
