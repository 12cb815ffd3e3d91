/*
 * Drives the game from its main menu into board modes 0 to 3 and checks each puzzle against an
 * answer recomputed from the board's own fields. toBoard reaches the board and clears the hint
 * phase. awaitAnswerPhase waits for a puzzle with a new answers array and recomputes its answer.
 * play enters a right answer and a wrong one, then lets a third puzzle time out. Every field read
 * goes through b, which toBoard sets first.
 */
import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Board game modes 0 to 3, each from the stage select: intro, puzzle, answer judged right and
 * wrong, score and time bar, next puzzle, time-out. The board's private state is read by reflection.
 */
@RunWith(Phone.class)
public class BoardModesTest {
	private static BoardPanel b;

	private static Field field(String name) throws Exception {
		Field f = BoardPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(String name) throws Exception {
		return field(name).get(b);
	}

	private static int i(String name) throws Exception {
		return field(name).getInt(b);
	}

	/** The answer's digits, most significant first, as a number. */
	private static int number(int[] digits) {
		// Folds left to right, e.g. {3, 0, 5} gives 3, 30, 305; an empty array gives 0.
		int n = 0;
		for (int d : digits)
			n = n * 10 + d;
		return n;
	}

	/** Menu, stage select, the stage's instructions, the board; then the hint phase to its end. */
	private static void toBoard(int mode) throws Exception {
		IQ m = Phone.toMenu();
		Phone.key(Phone.FIRE);
		Phone.await("stage select", () -> GameScreen.state == 7 && GameScreen.timer == 0 && GameScreen.subState == 0);
		// The instructions wait below follows the stage key directly, so no notice may come in
		// between; a value of 1 brings the practice notice instead.
		GameScreen2.rankInitials[mode] = 2; // played before
		// Each RIGHT moves the selection, kept in GameScreen.timer, one stage; the next key waits
		// until the move shows.
		for (int s = 1; s <= mode; s++) {
			int stage = s;
			Phone.key(Phone.RIGHT);
			Phone.await("stage " + stage, () -> GameScreen.timer == stage);
		}
		Phone.key(Phone.FIRE);
		Phone.await("stage instructions", () -> GameScreen.state == 8);
		assertEquals("the stage is the game mode", mode, GameScreen2.bonus);
		Phone.frames();
		Phone.key(Phone.FIRE);
		b = Board.b = m.boardPanel;
		Phone.await("puzzle built, intro", () -> m.currentScreen == b && GameScreen2.currentState == 6 && i("bonusState") == 6);
		assertEquals(mode, i("gameMode"));
		assertEquals("gauge a quarter full", i("maxTime") / 4, i("timeLeft"));
		// Either the highlight shows at once or the challenge panel is up, marked by a nonzero
		// bonusA; the branch below tells them apart.
		Phone.await("hint phase", () -> i("subMode") == 2 && ((Boolean) get("highlightVisible") || BoardPanel.bonusA != 0));
		if (!(Boolean) get("highlightVisible")) { // the challenge panel waits for a key
			assertEquals("best below 1000: score challenge", 1, BoardPanel.challengeMode);
			assertEquals(1000, BoardPanel.targetScore);
			assertEquals(5, BoardPanel.bonusA);
			Phone.key(Phone.FIRE);
		}
		Phone.await("hint done", () -> i("subMode") == 3);
	}

	/** Phone.await with 40 s for the intros of mode 0, whose lanes take 5 to 20 s. */
	private static void awaitLong(String what, Phone.Check c) throws Exception {
		// Polls every 5 ms; the assertion fails the test once 40 s pass with the check still
		// false.
		for (long end = System.currentTimeMillis() + 40000; !c.ok(); Thread.sleep(5))
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
	}

	/** Waits for the answer phase of a puzzle other than the last one, then checks its data. */
	private static int[] awaitAnswerPhase(Object lastAnswers) throws Exception {
		// Comparing by identity with lastAnswers skips the puzzle just answered until a new
		// answers array is built; null accepts the first puzzle.
		awaitLong("answer phase", () -> i("bonusState") == 7 && GameScreen2.currentState == 6
				&& get("answers") != null && get("answers") != lastAnswers);
		// Cloned so that play can change a digit to make a wrong answer without touching the
		// board's own array.
		int[] digits = ((int[]) get("digits")).clone();
		assertEquals(digits.length, ((int[]) get("answers")).length);
		assertEquals(0, i("entryCount"));
		int expected;
		switch (i("gameMode")) {
		case 0: {
			// For example, limitA 3 gives 2 batches and a count between 6 and 18; the bound is
			// checked only when colIndex and centerMode are both 0.
			int batches = i("limitA") - 1; // three inward rows of 1 to 3 items a batch on board 1
			expected = i("maxSlots");
			if (i("colIndex") == 0 && i("centerMode") == 0) // left lane alone
				assertTrue("count " + expected + " for " + batches + " batches", 3 * batches <= expected && expected <= 9 * batches);
			break;
		}
		case 1: {
			expected = 0;
			for (byte[] layer : (byte[][]) get("cardLayout"))
				for (byte cell : layer)
					if (cell != -1)
						expected++;
			assertEquals("every column shrunk", i("columnCount"), i("columnIndex"));
			break;
		}
		case 2: {
			int[][] t = (int[][]) get("digitTable");
			// Rows 0 and 1 of digitTable are the operands and row 2 the result; cellCount picks
			// add (1), subtract (2) or multiply (14), e.g. 12, 7 and 2 give 5.
			int x = number(t[0]), y = number(t[1]), op = i("cellCount");
			expected = op == 1 ? x + y : op == 2 ? x - y : x * y;
			assertTrue("operation " + op, op == 1 || op == 2 && x > y || op == 14);
			assertEquals("result row", expected, number(t[2]));
			break;
		}
		default: {
			int left = clock(0), right = clock(1);
			assertEquals("left offsets", left, (i("hourA") * 60 + i("lane0Offset")) % 720);
			assertEquals("right offsets", right, (i("hourB") * 60 + i("lane1Offset")) % 720);
			// The gap wraps into 0..719: left 690 and right 30 give -660, then 60, so 1 hour and 0
			// minutes and the answer 1; a gap of 150 gives 230.
			int gap = ((right - left) % 720 + 720) % 720, h = gap / 60, min = gap % 60;
			expected = h == 0 ? min : min == 0 ? h : min == 5 ? h * 10 + 5 : h * 100 + min;
		}
		}
		assertEquals("answer", expected, number(digits));
		return digits;
	}

	/** The time in minutes (0 to 719) that clock lane's hands show: minute hand radius 23, hour hand 17. */
	private static int clock(int lane) throws Exception {
		// Rows lane and lane + 2 of cellData are the tips of that lane's minute and hour hands;
		// the lengths checked first show which row is which, within 1 pixel.
		int[][] hands = (int[][]) get("cellData");
		int cx = i(lane == 0 ? "leftClockX" : "rightClockX"), cy = i(lane == 0 ? "leftClockY" : "rightClockY");
		assertEquals("minute hand length", 23, Math.hypot(hands[lane][0] - cx, hands[lane][1] - cy), 1);
		assertEquals("hour hand length", 17, Math.hypot(hands[lane + 2][0] - cx, hands[lane + 2][1] - cy), 1);
		// atan2 of the x offset against the upward y offset gives the angle clockwise from 12
		// o'clock; adding 1 to the turn makes it positive, and rounding to twelfths gives minutes
		// in steps of 5, e.g. a hand pointing right gives 1.25 × 12 = 15, 15 % 12 = 3, so 15
		// minutes.
		double turn = Math.atan2(hands[lane][0] - cx, cy - hands[lane][1]) / (2 * Math.PI);
		int minutes = (int) Math.round((turn + 1) * 12) % 12 * 5;
		turn = Math.atan2(hands[lane + 2][0] - cx, cy - hands[lane + 2][1]) / (2 * Math.PI);
		// For 3:15 the hour hand sits at 0.2708 of a turn: 1.2708 × 720 = 915, then (915 - 15) /
		// 60 = 15 and 15 % 12 = 3, so 195 minutes.
		int hours = (int) Math.round(((turn + 1) * 720 - minutes) / 60) % 12;
		return hours * 60 + minutes;
	}

	private static void enter(int[] digits) {
		for (int d : digits)
			Phone.key(48 + d);
	}

	private static void play(int mode) throws Exception {
		toBoard(mode);
		int[] digits = awaitAnswerPhase(null);
		Object answers = get("answers");
		int time = Board.holdGauge(), tries = i("bonusAttemptCount");
		Phone.key(48 + (digits[0] + 1) % 10, -8); // a wrong digit, cleared
		enter(digits);
		// A rise in bonusAttemptCount past tries shows that this entry was judged, not an earlier
		// verdict still standing in bonusState 8.
		Phone.await("judged right, settled", () -> i("bonusState") == 8 && i("bonusAttemptCount") > tries);
		assertTrue((Boolean) get("choosing"));
		// With the gauge held, only the verdict changes timeLeft: a right answer takes 10 off it
		// and adds 10 points.
		assertEquals("board 1 scores 10", 10, i("roundScore"));
		assertEquals("gauge", time - 10, i("timeLeft"));

		digits = awaitAnswerPhase(answers);
		answers = get("answers");
		int held = Board.holdGauge(), tried = i("bonusAttemptCount");
		digits[0] = (digits[0] + 1) % 10;
		enter(digits);
		Phone.await("judged wrong, settled", () -> i("bonusState") == 8 && i("bonusAttemptCount") > tried);
		assertFalse((Boolean) get("choosing"));
		assertEquals(10, i("roundScore"));
		assertEquals("gauge", held + 10, i("timeLeft"));

		awaitAnswerPhase(answers);
		int start = i("timeLeft");
		Phone.await("the gauge fills with time", () -> i("timeLeft") > start);
		Phone.await("time-out dialog, the gauge full", () -> { // the real fill from here takes over 20 s: the gauge is set full
			if (i("timeLeft") < i("maxTime"))
				field("timeLeft").setInt(b, i("maxTime"));
			return GameScreen2.currentState == 15 && i("timeLeft") == i("maxTime");
		});
		Phone.key(Phone.FIRE);
		Phone.await("results, best kept", () -> GameScreen2.currentState == 5 && i("bonusState") == 13
				&& i("stageState") == 1 && GameScreen2.rankScores[0][mode] == 10);
	}

	/** Answers the puzzle right after setting the board for the next one (the real climb to it takes minutes). */
	private static Object nextBoard(int boardSize) throws Exception {
		// Returned so that the caller can wait for a different answers array; boardSize is set
		// before the answer, so the next puzzle is built for it.
		Object answers = get("answers");
		field("boardSize").setInt(b, boardSize);
		enter((int[]) get("digits"));
		Phone.await("judged", () -> i("bonusState") == 8);
		Phone.await("next puzzle built", () -> get("answers") != null && get("answers") != answers);
		return answers;
	}

	@Test
	public void mode0CountNeverNegativeWithOutwardRowsOnAllThreeLanes() throws Exception {
		toBoard(0);
		awaitAnswerPhase(null);
		Object answers = nextBoard(14);
		boolean[] outward = new boolean[3];
		String[] lanes = { "fallersA", "fallersC", "fallersB" };
		// Each poll checks that the count stays at or above zero and marks a lane outward once one
		// of its rows has 1 in slots 0 and 4.
		awaitLong("lanes end", () -> {
			assertTrue("count " + i("maxSlots"), i("maxSlots") >= 0);
			for (int k = 0; k < 3; k++)
				for (int[] row : (int[][]) get(lanes[k]))
					outward[k] |= row[0] == 1 && row[4] == 1;
			return i("bonusState") == 7;
		});
		assertEquals("left, right and centre lanes, outward rows too", "3 3 3", i("laneKindA") + " " + i("colIndex") + " " + i("centerMode"));
		assertArrayEquals(new boolean[] { true, true, true }, outward);
		assertTrue("every lane ran to its limit", i("counterA") >= i("limitA") && i("counterB") >= i("limitB") && i("counterC") >= i("limitC"));
		int[] digits = awaitAnswerPhase(answers); // the answer is the count
		assertEquals(i("maxSlots"), number(digits));
	}

	@Test
	public void mode3ClockHandsAgreeWithTheTimeOnLargerBoards() throws Exception {
		toBoard(3);
		awaitAnswerPhase(null);
		for (int size : new int[] { 8, 9, 12, 13, 14 }) // steps of 5 to 30 minutes, gaps up to 11.5 hours
			awaitAnswerPhase(nextBoard(size));
	}

	@Test
	public void boardStartsWhenTheStageSelectFrameEndsUnderTheLoadingScreen() throws Exception {
		IQ m = Phone.toMenu();
		Phone.key(Phone.FIRE);
		Phone.await("stage select", () -> GameScreen.state == 7 && GameScreen.subState == 0);
		GameScreen2.rankInitials[0] = 2;
		Phone.key(Phone.FIRE);
		Phone.await("stage instructions", () -> GameScreen.state == 8);
		Phone.frames();
		synchronized (m.gameScreen) { // its frame waits in onUpdate's markFullRepaint while the key starts the board
			Phone.await("its frame waits for the screen", () -> {
				for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(true, false))
					if (t.getThreadState() == Thread.State.BLOCKED && t.getLockInfo().getIdentityHashCode() == System.identityHashCode(m.gameScreen))
						return true;
				return false;
			});
			Phone.key(Phone.FIRE);
			// Both flags show that the switch to the board was queued while the frame stayed
			// blocked; leaving the block lets the frame end and the board start.
			Phone.await("switch queued", () -> m.gameScreen.paused && GameScreen2.showingLoadScreen);
		}
		Phone.await("board started", () -> m.currentScreen == m.boardPanel && GameScreen2.currentState == 6);
	}

	@Test
	public void mode0LanesCountItemsIn() throws Exception {
		play(0);
	}

	@Test
	public void mode1StackedBlocks() throws Exception {
		play(1);
	}

	@Test
	public void mode2Arithmetic() throws Exception {
		play(2);
	}

	@Test
	public void mode3ClocksGap() throws Exception {
		play(3);
	}
}
