import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Board game modes 4 (pick the cells in order of their numbers), 5 (add up the coins) and 6 (trace
 * the path), each from the stage select: the puzzle built, answers judged right and wrong, the next
 * puzzle, the time-out and the results panel. The board's private state is read by reflection.
 */
@RunWith(Phone.class)
public class BoardPlayTest {
	private static final int[] COIN = { 1, 5, 10, 50, 100, 500 };

	/** Keypad 4, 6, 8, 2 for the path's move codes 2 left, 5 right, 8 down, 11 up. */
	private static int digitKey(int move) {
		return move == 2 ? 52 : move == 5 ? 54 : move == 8 ? 56 : 50;
	}

	private static int arrowKey(int move) {
		return move == 2 ? Phone.LEFT : move == 5 ? Phone.RIGHT : move == 8 ? Phone.DOWN : Phone.UP;
	}

	private static int number(int[] digits) {
		int n = 0;
		for (int d : digits)
			n = n * 10 + d;
		return n;
	}

	private static void start(int stage) throws Exception {
		IQ m = Phone.toMenu();
		GameScreen2.rankInitials[stage] = 2; // played before
		Board.fromMenu(m, stage);
		assertEquals("the stage is the game mode", stage, GameScreen2.bonus);
		assertEquals(stage, Board.i("gameMode"));
		Board.skipHint();
	}

	/** Picks cell keys 1..9; each pick is taken before the next key. */
	private static void pick(int... cells) throws Exception {
		for (int cell : cells) {
			int pos = Board.i("inputPos");
			Phone.key(48 + cell);
			Phone.await("pick " + cell, () -> Board.i("inputPos") > pos || Board.i("bonusState") == 8);
		}
	}

	@Test
	public void mode4PicksTheCellsInOrderOfTheirNumbers() throws Exception {
		start(4);
		Board.awaitAnswer();
		int[][] order = (int[][]) Board.get("order");
		byte[][] grid = (byte[][]) Board.get("gridFlags");
		for (int k = 0; k < order.length; k++) {
			assertEquals("marked cell", 1, grid[order[k][0] - 1][0]);
			assertEquals(grid[order[k][0] - 1][1], order[k][1]);
			assertTrue("ascending", k == 0 || order[k - 1][1] < order[k][1]);
		}
		int time = Board.holdGauge();
		for (int[] o : order)
			pick(o[0]);
		assertTrue("judged right", Board.verdict());
		assertEquals(10, Board.i("roundScore"));
		assertEquals(time - 10, Board.i("timeLeft"));

		Board.awaitAnswer();
		order = (int[][]) Board.get("order");
		time = Board.holdGauge();
		pick(order[order.length - 1][0]); // the highest first
		assertFalse("judged wrong", Board.verdict());
		assertEquals(10, Board.i("roundScore"));
		assertEquals(time + 10, Board.i("timeLeft"));

		Board.timeOut();
		assertEquals(10, GameScreen2.rankScores[0][4]);
	}

	@Test
	public void mode5AddsUpTheCoinsWithClear() throws Exception {
		start(5);
		Board.awaitAnswer();
		int sum = 0;
		for (int[] dot : (int[][]) Board.get("dotPositions"))
			sum += COIN[dot[2]];
		int[] digits = (int[]) Board.get("digits");
		assertEquals("the answer is the coins' sum", sum, number(digits));
		int time = Board.holdGauge();
		Phone.key(48 + (digits[0] + 1) % 10, -8); // a wrong digit, cleared
		for (int d : digits)
			Phone.key(48 + d);
		assertTrue("judged right", Board.verdict());
		assertEquals(10, Board.i("roundScore"));
		assertEquals(time - 10, Board.i("timeLeft"));

		Board.awaitAnswer();
		digits = (int[]) Board.get("digits");
		time = Board.holdGauge();
		Phone.key(48 + (digits[0] + 1) % 10, 35, 48 + (digits[0] + 1) % 10); // '#' clears too
		for (int k = 1; k < digits.length; k++)
			Phone.key(48 + digits[k]);
		assertFalse("judged wrong", Board.verdict());
		assertEquals(time + 10, Board.i("timeLeft"));

		Board.timeOut();
		assertEquals(10, GameScreen2.rankScores[0][5]);
	}

	@Test
	public void mode6StepOffThePathIsJudgedWrong() throws Exception {
		start(6);
		Board.awaitAnswer();
		byte[] moves = (byte[]) Board.get("genCodes");
		byte[] types = (byte[]) Board.get("cellTypes");
		int cursor = Board.i("cursor"), time = Board.holdGauge();
		assertEquals("the cursor starts on the path's start", 12, types[cursor]);
		assertEquals(moves[moves.length - 2], cursor);
		assertEquals("goal", 13, types[moves[moves.length - 1]]);
		int wrong = 0;
		for (int move : new int[] { 2, 5, 8, 11 }) // a step to a free square off the path
			if (move != moves[1] && types[cursor + (move == 2 ? -1 : move == 5 ? 1 : move == 8 ? 8 : -8)] == -1)
				wrong = move;
		Phone.key(digitKey(wrong));
		// this verdict does not go through onRoundEnd: it adds half the wrong-answer step last
		Phone.await("judged wrong, half the wrong-answer step added", () -> Board.i("bonusState") == 8 && Board.i("timeLeft") == time + 6);
		assertFalse(Board.is("choosing"));
		assertEquals(0, Board.i("roundScore"));

		Board.awaitAnswer();
		assertNotSame("next puzzle", moves, Board.get("genCodes"));
		Board.timeOut();
		assertEquals(0, GameScreen2.rankScores[0][6]);
	}

	/** Goes along the path from the start; each move is taken before the next key. */
	private static void walk(byte[] moves, int from, boolean arrows) throws Exception {
		for (int k = from; moves[k] != 13; k++) {
			int step = k;
			Phone.key(arrows ? arrowKey(moves[k]) : digitKey(moves[k]));
			Phone.await("move " + k, () -> Board.i("pathStep") == step && !Board.is("flipToggle"));
		}
	}

	@Test
	public void mode6ArrowsAndKeypadReachTheGoal() throws Exception {
		start(6);
		Board.awaitAnswer();
		byte[] moves = (byte[]) Board.get("genCodes");
		int cursor = Board.i("cursor");
		Phone.key(arrowKey(moves[1]));
		Phone.await("the arrow moves the cursor", () -> Board.i("cursor") != cursor);
		walk(moves, 2, false);
		assertTrue("the goal reached", Board.is("reached"));
		assertTrue("judged right", Board.verdict());
		assertEquals(10, Board.i("roundScore"));

		Board.awaitAnswer();
		walk((byte[]) Board.get("genCodes"), 1, true);
		assertTrue("judged right", Board.verdict());
	}
}
