import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** The board (IQ.boardPanel) reached from the stage select, and its private state by reflection. */
final class Board {
	static BoardPanel b;
	private static int attempts; // bonusAttemptCount in the answer phase

	static Field field(String name) throws Exception {
		Field f = BoardPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(name).get(b);
	}

	static int i(String name) throws Exception {
		return field(name).getInt(b);
	}

	static boolean is(String name) throws Exception {
		return field(name).getBoolean(b);
	}

	static void set(String name, int value) throws Exception {
		field(name).setInt(b, value);
	}

	/**
	 * From the main menu: the stage select, the stage, its instructions, the board. An offer on the
	 * way (new-stage notice, expert upgrade) is taken with fire.
	 */
	static void fromMenu(IQ m, int stage) throws Exception {
		Phone.key(Phone.FIRE);
		Phone.await("stage select", () -> GameScreen.state == 7 && GameScreen.subState == 0);
		while (GameScreen.timer != stage) {
			int t = GameScreen.timer;
			Phone.key(Phone.RIGHT);
			Phone.await("next stage", () -> GameScreen.timer != t);
		}
		Phone.key(Phone.FIRE);
		Phone.await("offer or instructions", () -> GameScreen.state != 7 || GameScreen.subState == 3);
		if (GameScreen.state != 8) {
			Phone.frames();
			Phone.key(Phone.FIRE);
			Phone.await("stage instructions", () -> GameScreen.state == 8);
		}
		Phone.frames();
		Phone.key(Phone.FIRE);
		b = m.boardPanel;
		Phone.await("puzzle built", () -> m.currentScreen == b && GameScreen2.currentState == 6 && i("bonusState") == 6);
	}

	/** A pixel of the phone's screen, as last painted. */
	static int pixel(int x, int y) {
		J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
	}

	/** The challenge panel, if the hint phase shows it, dismissed with a key. */
	static void dismissPanel() throws Exception {
		Phone.await("hint phase", () -> i("subMode") == 2 && (BoardPanel.isDemo || is("highlightVisible")));
		if (!is("highlightVisible"))
			Phone.key(Phone.FIRE);
	}

	/** The hint phase to its end. */
	static void skipHint() throws Exception {
		dismissPanel();
		Phone.await("hint done", () -> i("subMode") == 3);
	}

	/** Waits for the answer phase (of the next puzzle, after a verdict). */
	static void awaitAnswer() throws Exception {
		Phone.await("answer phase", () -> GameScreen2.currentState == 6 && i("bonusState") == 7);
		attempts = i("bonusAttemptCount");
	}

	/**
	 * Holds the gauge where it stands until the next puzzle (its stopwatch marked far ahead), so
	 * that only a verdict moves it; returns it.
	 */
	static int holdGauge() throws Exception {
		Object clip = get("stopwatchA");
		Field mark = clip.getClass().getField("lastTime");
		mark.setAccessible(true);
		do {
			mark.setLong(clip, Long.MAX_VALUE / 2);
			Phone.frames(); // a step of the gauge under way marks it anew
		} while (mark.getLong(clip) != Long.MAX_VALUE / 2);
		return i("timeLeft");
	}

	/** Time-out (the gauge set full: its real fill takes over 20 s), then the results panel. */
	static void timeOut() throws Exception {
		awaitAnswer();
		Phone.await("time-out dialog", () -> { // set again where a step of the gauge overwrote it
			if (GameScreen2.currentState == 6 && i("timeLeft") < i("maxTime"))
				set("timeLeft", i("maxTime"));
			return GameScreen2.currentState == 15;
		});
		Phone.frames();
		Phone.key(Phone.FIRE);
		// the key settles the round after it shows the results, then drops the dialog's images
		Phone.await("results, the round settled", () -> GameScreen2.currentState == 5 && i("bonusState") == 13
				&& i("stageState") == 1 && b.gameOverImages == null);
		Phone.frames();
	}

	/** Waits for the verdict of the puzzle on screen, settled: true when judged right. */
	static boolean verdict() throws Exception {
		Phone.await("verdict", () -> i("bonusState") == 8 && i("bonusAttemptCount") > attempts);
		return is("choosing");
	}
}
