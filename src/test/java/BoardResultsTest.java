/*
 * Plays rounds of stage 5 and checks what each settles: statics of GameScreen2, bytes of the saved
 * record read with int4, and the screens that follow. Each answer goes through answer, which waits
 * for the answer phase, keys the digits and returns the verdict. Board.timeOut then ends the round
 * and waits until it is settled, so the checks after it see final values.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A round's results: rank, coins and the stage's best score settled, saved and shown in the records
 * and the stage select; the expert play (paid, level 1) and the practice play (level 2) with its
 * abandon prompt. Stage 5 (add up the coins) is played: its puzzles are the quickest.
 */
@RunWith(Phone.class)
public class BoardResultsTest {
	/**
	 * Reads four bytes big-endian; & 0xff keeps each byte unsigned, e.g. 0, 0, 1, 0x92 gives 256 +
	 * 146 = 402.
	 */
	private static int int4(byte[] r, int at) {
		return (r[at] & 0xff) << 24 | (r[at + 1] & 0xff) << 16 | (r[at + 2] & 0xff) << 8 | r[at + 3] & 0xff;
	}

	/** Answers the coin puzzle on screen (wrong: its first digit off by one); returns the verdict. */
	private static boolean answer(boolean right) throws Exception {
		Board.awaitAnswer();
		int[] digits = (int[]) Board.get("digits");
		for (int k = 0; k < digits.length; k++)
			Phone.key(48 + (k == 0 && !right ? (digits[0] + 1) % 10 : digits[k]));
		return Board.verdict();
	}

	@Test
	public void roundSettlesRankCoinsAndBestSavedAndShown() throws Exception {
		IQ m = Phone.toMenu();
		GameScreen2.highScore = 0; // a fresh store has none; Phone.reset keeps the last value
		GameScreen2.rankScores[0][0] = 12600; // stage 0 played before
		GameScreen2.rankInitials[5] = 2;
		Board.fromMenu(m, 5);
		Board.skipHint();
		// After one wrong and two right answers the bonus coin must show on the next puzzle, and
		// the right answer to that puzzle takes it.
		assertFalse(answer(false));
		assertTrue(answer(true));
		assertTrue(answer(true));
		Phone.await("a bonus coin every third puzzle", () -> GameScreen2.currentState == 6 && Board.is("bonusVisible"));
		assertTrue(answer(true));
		assertEquals("the coin taken by a right answer", 2, BoardPanel.bonusB);
		Board.timeOut();
		int score = Board.i("roundScore"), board = Board.i("boardSize");
		assertEquals("coins", 402, GameScreen2.score);
		// The sum of the bests over 7, in integer division; rank 14 then needs an average from
		// 1800 to 2099, e.g. 1804 / 300 = 6 and 8 + 6 = 14.
		assertEquals("average best", (12600 + score) / 7, GameScreen2.highScore);
		assertEquals("rank 8 + average / 300", 14, GameScreen2.lives);
		assertTrue("a new title", Board.is("flashMode"));
		assertEquals("best", score, GameScreen2.rankScores[0][5]);
		assertEquals(board - 1, GameScreen2.rankNames[0][5]);
		byte[] r = Phone.record();
		// Coins are at 0x3b, the average best at 0x47, the rank at 0x4b, the normal bests at 3 +
		// stage × 4 and the boards at 0x4c + stage.
		assertEquals(402, int4(r, 0x3b));
		assertEquals(GameScreen2.highScore, int4(r, 0x47));
		assertEquals(14, r[0x4b]);
		assertEquals(score, int4(r, 3 + 5 * 4));
		assertEquals(board - 1, r[0x4c + 5]);

		Phone.await("the title's sparkles drawn", () -> Board.i("tick") > 40);
		Phone.key(Phone.RSOFT);
		Phone.await("stage select on the stage", () -> m.currentScreen == m.gameScreen && GameScreen.state == 7 && GameScreen.timer == 5);
		Phone.frames();
		Phone.key(Phone.RSOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await("records, the total of the bests", () -> GameScreen.state == 5 && GameScreen.totalStat == 12600 + score);
		Phone.await("rank bar six steps long", () -> Board.pixel(91, 116) == 0x52E75A && Board.pixel(120, 116) == 0x52E75A);
	}

	@Test
	public void expertPlayScoresDoubleOnBoard5KeepsItsOwnBestAndPlaysAgain() throws Exception {
		IQ m = Phone.toMenu();
		// Set before the round; the expert round must leave this normal best as it is.
		GameScreen2.rankScores[0][5] = 1000;
		GameScreen2.rankInitials[5] = 2;
		Board.fromMenu(m, 5); // the expert offer taken
		assertEquals(380, GameScreen2.score);
		assertEquals(1, GameScreen2.level);
		assertEquals(5, Board.i("boardSize"));
		assertEquals(40, Board.i("maxTime"));
		assertEquals("best of the expert row", 0, Board.i("bestScore"));
		Board.skipHint();
		Board.awaitAnswer();
		int time = Board.holdGauge();
		Object clip = Board.get("stopwatchA");
		Field mark = clip.getClass().getField("lastTime");
		mark.setAccessible(true);
		// Backdates the stopwatch: with its mark 301 ms before this frame's time, the next frame
		// finds more than 300 ms passed and steps the gauge; two frames are awaited so that a
		// whole frame runs after the change.
		mark.setLong(clip, GameScreen2.lastFrameTime - 301); // its last step 301 ms before this frame
		int frame = GameScreen2.frameCount;
		Phone.await("the next frame", () -> GameScreen2.frameCount >= frame + 2);
		assertTrue("the gauge fills every 300 ms", Board.i("timeLeft") > time);
		assertTrue(answer(true));
		assertEquals("board 5 scores 5 * 20", 100, Board.i("roundScore"));
		Board.timeOut();
		assertEquals(100, GameScreen2.rankScores[1][5]);
		assertEquals(4, GameScreen2.rankNames[1][5]);
		assertEquals("the normal best kept", 1000, GameScreen2.rankScores[0][5]);
		// Expert bests are saved at 0x1f + stage × 4, here 0x33.
		assertEquals(100, int4(Phone.record(), 0x1f + 5 * 4));
		Phone.key(Phone.FIRE); // play again
		Phone.await("a new round", () -> GameScreen2.currentState == 6 && Board.i("stageState") == 0);
		assertEquals("still expert", 1, GameScreen2.level);
		assertEquals(5, Board.i("boardSize"));
		assertEquals(100, Board.i("bestScore"));
		assertEquals(0, Board.i("roundScore"));
	}

	@Test
	public void practiceTo200PointsEndsInTheAbandonPrompt() throws Exception {
		IQ m = Phone.toMenu();
		GameScreen2.rankInitials[5] = 1; // unlocked: the notice offers a practice
		Board.fromMenu(m, 5);
		assertEquals("practice", 2, GameScreen2.level);
		Phone.await("challenge panel: 200 points", () -> BoardPanel.isDemo && BoardPanel.challengeMode == 4 && BoardPanel.targetScore == 200);
		Board.skipHint();
		// Each right answer is asserted, so a wrong verdict fails the loop before 200 is reached.
		while (Board.i("roundScore") < 200)
			assertTrue(answer(true));
		Phone.await("abandon prompt", () -> Board.i("bonusState") == 17 && Board.is("abandoned"));
		// Record byte 0x40 + 5 marks stage 5 as played (2) once the prompt shows.
		Phone.await("stage played, saved", () -> Phone.record()[0x40 + 5] == 2);
		int score = Board.i("roundScore");
		Phone.frames();
		Phone.key(Phone.LSOFT); // yes: play on for real
		Phone.await("a normal game", () -> GameScreen2.level == 0);
		assertFalse("the left soft key does not pause here", BoardPanel.drawExtras);
		Phone.await("the round goes on", () -> Board.i("bonusState") == 7);
		assertFalse(Board.is("abandoned"));
		assertEquals(score, Board.i("roundScore"));
	}
}
