/*
 * Drives the main menu through the Phone harness, each test starting from a fresh store at row 0:
 * the test sends raw key codes, then polls GameScreen's static fields until the screen reaches the
 * expected state. GameScreen.state tells screens apart: 0 menu, 2 settings, 3 how to play, 4
 * about, 5 records, 6 exit question. Phone.frames waits until a few frames have painted before the
 * next key, so a page that throws while drawing makes the test time out.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Main menu rows: 0 Start, 1 Settings, 2 How to play, 3 Records, 4 About, 5 More games, 6 Exit. */
@RunWith(Phone.class)
public class MainMenuTest {
	@Test
	public void settingsChangeSoundSpeedInstructionsLanguageAndBackSaves() throws Exception {
		Phone.toMenu();
		assertEquals("speed 3 on a fresh store", 2, GameScreen2.difficulty);
		Phone.key(Phone.DOWN, Phone.FIRE);
		Phone.await("settings", () -> GameScreen.state == 2);
		// Settings opens on row 0, so UP wrapping to 3 shows there are four rows; the next DOWN
		// wraps back to row 0, sound.
		Phone.key(Phone.UP);
		Phone.await("rows wrap", () -> GameScreen.menuIndex == 3);
		Phone.key(Phone.DOWN, Phone.FIRE); // sound off
		Phone.key(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // speed 4, 5, then wraps to 1
		Phone.key(Phone.DOWN, Phone.FIRE); // instructions off
		// The list opens on language 0: UP wraps to 5, DOWN wraps back to 0, and DOWN again picks
		// 1.
		Phone.key(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.DOWN, Phone.DOWN); // language list: 5, 0, 1
		Phone.key(Phone.RSOFT); // ignored inside the list
		Phone.frames();
		assertEquals(2, GameScreen.state);
		// Going back to the menu is what writes the record that is read below.
		Phone.key(Phone.FIRE, Phone.RSOFT); // leave the list, then back to the menu
		Phone.await("main menu", () -> GameScreen.state == 0);
		assertFalse(cMidlet.soundEnabled);
		assertEquals(4, GameScreen2.difficulty);
		assertFalse(GameScreen2.musicOn);
		assertEquals(1, cMidlet.language);
		byte[] r = Phone.record();
		// Byte 0 is 0 because sound is off.
		assertArrayEquals("saved: sound, language, speed", new byte[] { 0, 1, 4 }, java.util.Arrays.copyOf(r, 3));
		assertEquals("saved: instructions", 0, r[0x3f]);
	}

	@Test
	public void howToPlayHasEightPagesAndAboutThree() throws Exception {
		Phone.toMenu();
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT);
		Phone.await("last how-to-play page", () -> GameScreen.state == 3 && GameScreen.optionIndex == 7);
		for (int i = 0; i < 8; i++) { // eight pages, wrapping
			int page = i;
			Phone.key(Phone.RIGHT);
			Phone.await("how-to-play page " + page, () -> GameScreen.optionIndex == page);
			Phone.frames();
		}
		// The menu keeps row 2 selected, so two DOWNs reach row 4, About.
		Phone.key(Phone.RSOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await("about", () -> GameScreen.state == 4 && GameScreen.infoPage == 0);
		for (int page : new int[] { 1, 2, 0 }) {
			Phone.key(Phone.RIGHT);
			Phone.await("about page " + page, () -> GameScreen.infoPage == page);
			Phone.frames();
		}
		Phone.key(Phone.LEFT);
		Phone.await("wraps back", () -> GameScreen.infoPage == 2);
		// -8 has no case in FullCn's key mapping, so it reaches the game as it is.
		Phone.key(-8); // clear
		Phone.await("main menu", () -> GameScreen.state == 0);
	}

	@Test
	public void recordsBrowseTheSevenStages() throws Exception {
		Phone.toMenu();
		// Only stage 6 is set, so a total of 750 can only come from adding 700 and 50.
		GameScreen2.rankScores[0][6] = 700;
		GameScreen2.rankScores[1][6] = 50;
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await("records, the total of both bests", () -> GameScreen.state == 5 && GameScreen.totalStat == 750);
		Phone.key(Phone.LEFT);
		Phone.await("wraps to the last stage", () -> GameScreen.level == 6);
		Phone.frames();
		// RIGHT wraps stage 6 back to 0, which is why level is 0 once the menu shows.
		Phone.key(Phone.RIGHT, Phone.RSOFT);
		Phone.await("main menu", () -> GameScreen.state == 0 && GameScreen.level == 0);
	}

	@Test
	public void moreGamesOpensMoreUrlAndExits() throws Exception {
		Phone.toMenu();
		// Row 0 wraps up to 6, and the second UP reaches 5.
		Phone.key(Phone.UP, Phone.UP, Phone.FIRE); // wraps to Exit, then More games
		Phone.await("exit", () -> Phone.destroyed);
		assertEquals("http://localhost/", Phone.request);
		assertNull(GameScreen2.midlet);
	}

	@Test
	public void exitAsksYesNo() throws Exception {
		Phone.toMenu();
		Phone.key(Phone.UP, Phone.FIRE);
		Phone.await("exit question", () -> GameScreen.state == 6);
		Phone.frames();
		Phone.key(Phone.RSOFT);
		Phone.await("no: main menu", () -> GameScreen.state == 0);
		// The menu comes back with Exit still selected, so a single FIRE asks again.
		Phone.frames(); // the menu with its last row selected
		Phone.key(Phone.FIRE);
		Phone.await("exit question", () -> GameScreen.state == 6);
		assertFalse(Phone.destroyed);
		Phone.key(Phone.FIRE);
		Phone.await("yes: exit", () -> Phone.destroyed);
		// A plain exit makes no platform request, unlike More games.
		assertNull(Phone.request);
	}
}
