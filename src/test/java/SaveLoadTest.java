/*
 * Round-trips settings and progress through RecordStore IQdata. Phone.reset(true) deletes the
 * store, so the first loadData shows the defaults. The test then sets values unlike those
 * defaults, saves, clears the fields, loads again and checks every value it set.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Settings and progress in RecordStore IQdata: saveData, loadData. */
@RunWith(Phone.class)
public class SaveLoadTest {
	@Test
	public void savedSettingsAndProgressAreReadBack() throws Exception {
		Phone.reset(true);
		GameScreen2.loadData(); // no store yet: defaults
		assertEquals(400, GameScreen2.score);
		assertEquals(8, GameScreen2.lives);
		assertEquals(2, GameScreen2.difficulty);
		assertTrue(GameScreen2.musicOn);

		cMidlet.soundEnabled = false;
		cMidlet.language = 5;
		GameScreen2.difficulty = 4;
		GameScreen2.musicOn = false;
		GameScreen2.hardMode = true;
		GameScreen2.score = 70000;
		GameScreen2.highScore = 123456;
		GameScreen2.lives = 20;
		GameScreen2.rankScores[0][3] = 1000;
		// 65537 needs more than two bytes, so it checks that the whole int survives.
		GameScreen2.rankScores[1][6] = 65537;
		GameScreen2.rankInitials[2] = 2;
		GameScreen2.rankNames[0][1] = 3;
		GameScreen2.rankNames[1][6] = 13;
		GameScreen2.buttonMapA[23] = 7;
		// A negative byte checks that the sign is kept.
		GameScreen2.buttonMapB[0] = -1;
		GameScreen2.saveData();

		cMidlet.soundEnabled = true;
		cMidlet.language = 0;
		GameScreen2.difficulty = GameScreen2.score = GameScreen2.highScore = GameScreen2.lives = 0;
		GameScreen2.musicOn = true;
		GameScreen2.hardMode = false;
		// New arrays replace the ones saveData read, so every value asserted below must come from
		// the store.
		GameScreen2.rankScores = new int[][] { new int[7], new int[7] };
		GameScreen2.rankInitials = new byte[7];
		GameScreen2.rankNames = new byte[][] { new byte[7], new byte[7] };
		GameScreen2.buttonMapA = new byte[24];
		GameScreen2.buttonMapB = new byte[24];
		GameScreen2.loadData();

		assertFalse(cMidlet.soundEnabled);
		assertEquals(5, cMidlet.language);
		assertEquals(4, GameScreen2.difficulty);
		assertFalse(GameScreen2.musicOn);
		assertTrue(GameScreen2.hardMode);
		assertEquals(70000, GameScreen2.score);
		assertEquals(123456, GameScreen2.highScore);
		assertEquals(20, GameScreen2.lives);
		assertEquals(1000, GameScreen2.rankScores[0][3]);
		assertEquals(65537, GameScreen2.rankScores[1][6]);
		assertEquals(2, GameScreen2.rankInitials[2]);
		assertEquals(3, GameScreen2.rankNames[0][1]);
		assertEquals(13, GameScreen2.rankNames[1][6]);
		assertEquals(7, GameScreen2.buttonMapA[23]);
		assertEquals(-1, GameScreen2.buttonMapB[0]);
	}
}
