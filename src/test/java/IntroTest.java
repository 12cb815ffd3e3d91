/*
 * Starts the program through Phone and checks the intro's states, the language picker, the sound
 * prompt and the title screen, plus two starts from saved state that skip the picker.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Intro (logo, two splashes, language picker, sound prompt) and title screen. */
@RunWith(Phone.class)
public class IntroTest {
	@Test
	public void firstStartRunsIntroPicksLanguageAndSoundThenTitleOpensMenu() throws Exception {
		IQ m = Phone.start(true);
		Phone.await("logo", () -> Phone.introState() == 1 && m.currentScreen == m.introScreen);
		Phone.await("first splash", () -> Phone.introState() == 2);
		assertTrue("the logo runs 38 frames", GameScreen2.frameCount >= 38);
		Phone.await("second splash", () -> Phone.introState() == 3);
		Phone.await("language picker (Force-Language NONE), its text loaded",
				() -> Phone.introState() == 4 && GameScreen2.textData != null);
		assertEquals(1, cMidlet.language);
		Phone.frames();

		Phone.key(Phone.UP, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.UP); // 5, 0, 1, 0, 5: wraps both ways
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 0, 1, 2
		Phone.await("sound prompt", () -> Phone.introState() == 5);
		assertEquals(2, cMidlet.language);
		Phone.await("language saved", () -> Phone.record()[1] == 2);
		Phone.frames();

		cMidlet.soundEnabled = false;
		// With sound saved off, record byte 0 can only turn to 1 through the yes.
		GameScreen2.saveData(); // saved off: the yes below saves it on
		Phone.key(Phone.LSOFT); // yes
		Phone.awaitScreen(m.menuScreen);
		assertTrue(cMidlet.soundEnabled);
		Phone.await("sound saved on", () -> Phone.record()[0] == 1);

		// Any key leaves the title for the main menu, state 0.
		Phone.key('7'); // any key, after the first frames
		Phone.awaitScreen(m.gameScreen);
		assertEquals(0, GameScreen.state);
		assertEquals("More-Games ON adds a row", 7, GameScreen.itemCount);
	}

	@Test
	public void savedLanguageSkipsPickerAndNoGoesOnSilent() throws Exception {
		// After the reset, language 4 is saved before the start, so the intro skips the picker and
		// opens on the sound prompt.
		Phone.reset(true);
		cMidlet.language = 4;
		GameScreen2.saveData();
		IQ m = Phone.start(false);
		Phone.await("sound prompt", () -> Phone.introState() == 5);
		assertEquals(4, cMidlet.language);
		Phone.key(Phone.RSOFT); // no
		Phone.awaitScreen(m.menuScreen);
		assertFalse(cMidlet.soundEnabled);
	}

	@Test
	public void hardModeSkipsPickerWithLanguage1() throws Exception {
		Phone.reset(true);
		// With no language saved and hardMode set, the start still skips the picker and uses
		// language 1.
		cMidlet.language = -1; // none saved
		GameScreen2.hardMode = true;
		GameScreen2.saveData();
		Phone.start(false);
		Phone.await("sound prompt, its text loaded", () -> Phone.introState() == 5 && GameScreen2.textData != null);
		assertEquals(1, cMidlet.language);
	}
}
