import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator without a window, started once per JVM, and one running IQ at a time. As a JUnit
 * runner it loads the test, and with it the game, through the emulator's MIDlet class loader, as
 * the emulator runs a MIDlet (Class.getResourceAsStream then finds the MIDlet's resources).
 */
public final class Phone extends BlockJUnit4ClassRunner {
	private static MIDletClassLoader loader;

	public Phone(Class<?> test) throws Exception {
		super(load(test.getName()));
	}

	private static synchronized Class<?> load(String name) throws Exception {
		if (loader == null) {
			loader = new MIDletClassLoader(Phone.class.getClassLoader()) {
				// the tests themselves are taken as they are; the game's classes are instrumented
				protected Class<?> findClass(String n) throws ClassNotFoundException {
					String path = n.replace('.', '/') + ".class";
					if (new File("target/classes/" + path).exists())
						return super.findClass(n);
					File f = new File("target/test-classes/" + path);
					if (!f.exists())
						throw new ClassNotFoundException(n); // the emulator and JUnit: from the parent
					try {
						byte[] b = Files.readAllBytes(f.toPath());
						return defineClass(n, b, 0, b.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(n, e);
					}
				}
			};
			MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
			config.setDelegationType("delegating");
			loader.configure(config, true);
			loader.addURL(new File("target/classes").toURI().toURL());
			loader.addURL(new File("target/test-classes").toURI().toURL());
			MIDletResourceLoader.classLoader = loader;
		}
		return loader.loadClass(name);
	}

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
	static IQ midlet;
	static String request; // the URL given to platformRequest
	static boolean destroyed; // notifyDestroyed was called

	private static void init() throws Exception {
		EmulatorContext ctx = new EmulatorContext() {
			final DisplayComponent dc = new NoUiDisplayComponent();
			final InputMethod im = new J2SEInputMethod();
			final DeviceDisplay dd = new J2SEDeviceDisplay(this);
			final FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
			public boolean platformRequest(String url) { request = url; return false; }
		};
		Common common = new Common(ctx) {
			{ jad.read(new FileInputStream("IQ.jad")); }
			public void notifyDestroyed(MIDletContext c) { destroyed = true; }
		};
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
	}

	/** Stops the running IQ (if any) as at power-off; fresh also deletes RecordStore IQdata. */
	static void reset(boolean fresh) throws Exception {
		if (midlet == null)
			init();
		else if (midlet.currentScreen != null) {
			// the old worker ends its frame and any switch under way (its resume undoes a pause, and
			// it shows its screen on cMidlet.instance's display: the new IQ's), then waits for a
			// switch that never comes
			Field ready = cMidlet.class.getDeclaredField("ready");
			ready.setAccessible(true);
			await("the old IQ to stop", () -> {
				midlet.currentScreen.pause();
				Thread.sleep(300);
				return !midlet.currentScreen.running && ready.getBoolean(midlet);
			});
		}
		if (fresh) {
			RecordStore.openRecordStore("IQdata", true).closeRecordStore(); // made where missing, for the delete
			RecordStore.deleteRecordStore("IQdata");
			for (int i = 0; i < 2; i++) { Arrays.fill(GameScreen2.rankScores[i], 0); Arrays.fill(GameScreen2.rankNames[i], (byte) 0); }
			Arrays.fill(GameScreen2.rankInitials, (byte) 0);
			Arrays.fill(GameScreen2.buttonMapA, (byte) 0);
			cMidlet.soundEnabled = true;
			GameScreen2.hardMode = false;
		}
		for (String f : new String[] { "state", "stateTick", "selected" })
			intro(f).setInt(null, 0);
		GameScreen2.textData = null;
		GameScreen2.currentState = 0;
		GameScreen.selected = 0;
		request = null;
		destroyed = false;
	}

	/** Starts a new IQ, as on a phone start. */
	static IQ start(boolean fresh) throws Exception {
		reset(fresh);
		MIDletBridge.setThreadMIDletContext(null); // each IQ its own context, as each phone start
		midlet = new IQ();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		awaitScreen(midlet.introScreen);
		return midlet;
	}

	/** Starts a fresh IQ and goes through the intro (language 0, sound on) and title to the main menu. */
	static IQ toMenu() throws Exception {
		start(true);
		await("language picker, its text loaded", () -> introState() == 4 && GameScreen2.textData != null);
		key(FIRE);
		await("sound prompt", () -> introState() == 5);
		key(FIRE);
		awaitScreen(midlet.menuScreen);
		key(FIRE);
		awaitScreen(midlet.gameScreen);
		return midlet;
	}

	/** Sends raw emulator key codes, as the phone's keypad does. */
	static void key(int... codes) {
		// taken once: a key that exits removes the MIDlet's context before its release is sent
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int code : codes) {
			display.keyPressed(code);
			display.keyReleased(code);
		}
	}

	interface Check { boolean ok() throws Exception; }

	/** Polls until the check holds (a record not saved yet counts as not yet); fails after 15 s. */
	static void await(String what, Check c) throws Exception {
		for (long end = System.currentTimeMillis() + 15000;; Thread.sleep(20)) {
			try {
				if (c.ok())
					return;
			} catch (RecordStoreException e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** Waits until the screen is current and its frames run (keys are taken). */
	static void awaitScreen(GameScreen2 s) throws Exception {
		await("screen " + s, () -> midlet.currentScreen == s && !s.paused && GameScreen2.frameCount > 2);
	}

	/** Waits for three more frames, each painted (a paint that throws stops the frames). */
	static void frames() throws Exception {
		int f = GameScreen2.frameCount;
		await("frames", () -> GameScreen2.frameCount >= f + 3);
	}

	/** IntroScreen's private static state fields. */
	private static Field intro(String name) throws Exception {
		Field f = IntroScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int introState() throws Exception {
		return intro("state").getInt(null);
	}

	/** Record 1 of RecordStore IQdata, as saveData wrote it. */
	static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("IQdata", false);
		try { return rs.getRecord(1); } finally { rs.closeRecordStore(); }
	}
}
