/*
 * Drives stage select from a fresh main menu. GameScreen.timer holds the browsed stage and
 * subState the overlay: 0 browse, 1 unlock offer, 2 not enough coins, 3 expert offer. rankInitials
 * holds each stage's progress (1 unlocked with its notice pending, 2 played or notice declined).
 * It decides whether FIRE offers an unlock, the new-stage notice (state 21) or the instructions
 * (state 8). GameScreen2.level records the mode that was chosen: 0 normal, 1 expert, 2 practice.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Stage select (main menu row Start): browse, unlock, expert offer, new-stage notice, instructions. */
@RunWith(Phone.class)
public class StageSelectTest {
	private static IQ toStages() throws Exception {
		IQ m = Phone.toMenu();
		Phone.key(Phone.FIRE);
		Phone.await("stage select", () -> GameScreen.state == 7 && GameScreen.timer == 0 && GameScreen.subState == 0);
		Phone.frames();
		return m;
	}

	@Test
	public void browseSevenStagesBackAndPlayedStageShowsInstructionsThenBoard() throws Exception {
		IQ m = toStages();
		for (int i = 1; i <= 7; i++) {
			Phone.key(Phone.RIGHT);
			// The seventh RIGHT wraps stage 6 to 0.
			int stage = i % 7;
			Phone.await("stage " + stage, () -> GameScreen.timer == stage);
		}
		Phone.key(Phone.LEFT);
		Phone.await("wraps to the last stage", () -> GameScreen.timer == 6);
		Phone.frames();
		Phone.key(Phone.RSOFT);
		Phone.await("main menu", () -> GameScreen.state == 0);
		// These are set while the menu shows, so the next visit to stage select sees them.
		GameScreen2.rankInitials[0] = 2; // played before
		for (int i = 0; i < 6; i++)
			GameScreen2.buttonMapA[i] = 2; // saved with six items unlocked
		// FIRE opens stage select on stage 0; because it was played, the second FIRE goes straight
		// to its instructions.
		Phone.key(Phone.FIRE, Phone.FIRE);
		Phone.await("stage instructions", () -> GameScreen.state == 8);
		assertEquals("normal game", 0, GameScreen2.level);
		Phone.frames();
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(m.boardPanel); // the board takes over
		// Six unlocked items in buttonMapA show up as stageEnabled[5] being set on the board.
		assertEquals(1, m.boardPanel.stageEnabled[5]);
	}

	@Test
	public void unlockCosts100CoinsOrShowsNotEnough() throws Exception {
		toStages();
		assertEquals("coins on a fresh store", 400, GameScreen2.score);
		// 99 is one short of the 100-coin unlock, so FIRE skips the offer.
		GameScreen2.score = 99;
		Phone.key(Phone.FIRE, Phone.FIRE);
		Phone.await("not enough coins", () -> GameScreen.subState == 2);
		Phone.frames();
		Phone.key(Phone.RSOFT);
		Phone.await("stage select", () -> GameScreen.subState == 0);
		GameScreen2.score = 400;
		// RIGHT moves to no, and declining leaves confirmChoice at 1; reopening the offer resets
		// it to 0, yes.
		Phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE); // no
		Phone.await("stage select", () -> GameScreen.subState == 0 && GameScreen.confirmChoice == 1);
		Phone.key(Phone.FIRE);
		Phone.await("unlock offer", () -> GameScreen.subState == 1 && GameScreen.confirmChoice == 0);
		Phone.frames();
		Phone.key(Phone.FIRE); // yes
		Phone.await("new-stage notice", () -> GameScreen.state == 21);
		assertEquals(300, GameScreen2.score);
		assertEquals(1, GameScreen2.rankInitials[0]);
		byte[] r = Phone.record();
		// Coins are stored big-endian in bytes 0x3d and 0x3e: 300 is 0x01 then 0x2C.
		assertEquals("coins saved", 300, (r[0x3d] & 0xff) << 8 | (r[0x3e] & 0xff));
		// Stage 0's unlock byte is 0x40; stage 1's is 0x41, as the next test reads.
		assertEquals("unlock saved", 1, r[0x40]);
	}

	@Test
	public void newStageNoticeOffersPracticeThenInstructions() throws Exception {
		toStages();
		GameScreen2.rankInitials[1] = 1; // unlocked, notice not yet declined
		Phone.key(Phone.RIGHT, Phone.FIRE);
		Phone.await("new-stage notice", () -> GameScreen.state == 21);
		Phone.frames();
		Phone.key(Phone.FIRE); // yes: practice
		Phone.await("stage instructions", () -> GameScreen.state == 8);
		assertEquals("practice", 2, GameScreen2.level);
		assertEquals("asked again next time", 1, GameScreen2.rankInitials[1]);

		// toStages starts a fresh store again, so stage 1 has to be unlocked again.
		toStages();
		GameScreen2.rankInitials[1] = 1;
		Phone.key(Phone.RIGHT, Phone.FIRE, Phone.RSOFT); // no
		Phone.await("stage instructions", () -> GameScreen.state == 8);
		assertEquals(0, GameScreen2.level);
		assertEquals("not asked again", 2, GameScreen2.rankInitials[1]);
		assertEquals("saved", 2, Phone.record()[0x41]);
	}

	@Test
	public void bestOf1000OffersExpertFor20Coins() throws Exception {
		toStages();
		GameScreen2.rankInitials[0] = 2;
		GameScreen2.rankScores[0][0] = 1000;
		// 19 is one short of the 20-coin expert price, so the offer opens with normal selected.
		GameScreen2.score = 19;
		Phone.key(Phone.FIRE);
		Phone.await("expert offer, not preselected", () -> GameScreen.subState == 3 && GameScreen.upgradeChoice == 0);
		Phone.frames();
		Phone.key(Phone.UP, Phone.FIRE);
		Phone.await("not enough coins", () -> GameScreen.subState == 2);
		assertEquals(19, GameScreen2.score);
		Phone.key(Phone.RSOFT);
		GameScreen2.score = 400;
		Phone.key(Phone.FIRE);
		// With enough coins the offer opens with expert already selected; buying takes 400 down to
		// 380.
		Phone.await("expert offer, preselected", () -> GameScreen.subState == 3 && GameScreen.upgradeChoice == 1);
		Phone.key(Phone.FIRE);
		Phone.await("stage instructions", () -> GameScreen.state == 8);
		assertEquals(380, GameScreen2.score);
		assertEquals("expert", 1, GameScreen2.level);
		byte[] r = Phone.record();
		assertEquals("coins saved", 380, (r[0x3d] & 0xff) << 8 | (r[0x3e] & 0xff));
	}
}
