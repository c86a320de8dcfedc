package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game MIDlet headless in MicroEmulator (240x320, RMS in files under a fresh home) and
 * drives it as a player would: keys go through the GameView on the display's own thread.
 */
public abstract class GameHarness {
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, POUND = 35;
	static GameView view;
	static GameScreen game;

	interface Check {
		boolean holds() throws Exception;
	}

	@BeforeClass
	public static void startGame() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "home").toString());
		start();
	}

	/** Starts the MIDlet (again) and waits for its canvas. */
	static void start() throws Exception {
		final MIDlet before = game == null ? null : game.midlet;
		Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "file", "--resizableDevice", "240", "320", "com.norlatro.j2megames.GameMidlet"});
		waitFor("the game's canvas", new Check() {
			public boolean holds() {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				Displayable d = m == null || m == before ? null : Display.getDisplay(m).getCurrent();
				if (!(d instanceof GameView)) return false;
				view = (GameView) d;
				game = (GameScreen) view.game;
				return true;
			}
		});
	}

	static void waitFor(String what, Check check) throws Exception {
		waitFor(what, check, 20000);
	}

	static void waitFor(String what, Check check, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static void waitForState(final int state) throws Exception {
		waitFor("state " + state, new Check() {
			public boolean holds() throws Exception {
				return state() == state;
			}
		});
	}

	/** Waits until the menu panel has opened on the screen whose next state is given. */
	static void waitForMenu(final int nextState) throws Exception {
		waitFor("menu " + nextState, new Check() {
			public boolean holds() throws Exception {
				return (state() == 4 || state() == 7) && ((Byte) get(game, "nextState")).byteValue() == nextState && scene().state == 3;
			}
		});
	}

	/** Presses and releases a key, each on the display's thread, held for a few frames. */
	static void key(final int code) throws Exception {
		hold(code, 150);
	}

	static void hold(final int code, long millis) throws Exception {
		onDisplay(new Runnable() {
			public void run() {
				view.keyPressed(code);
			}
		});
		Thread.sleep(millis);
		onDisplay(new Runnable() {
			public void run() {
				view.keyReleased(code);
			}
		});
		Thread.sleep(100);
	}

	static void onDisplay(Runnable r) throws Exception {
		final boolean[] done = new boolean[1];
		final Runnable task = r;
		Display.getDisplay(game.midlet).callSerially(new Runnable() {
			public void run() {
				task.run();
				done[0] = true;
			}
		});
		waitFor("the display thread", new Check() {
			public boolean holds() {
				return done[0];
			}
		});
	}

	/** Paints one frame of the game into an image and returns its pixels (0xRRGGBB). */
	static int[] frame() throws Exception {
		final Image image = Image.createImage(240, 320);
		onDisplay(new Runnable() {
			public void run() {
				game.render(image.getGraphics());
			}
		});
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
		return rgb;
	}

	static int state() throws Exception {
		return ((Byte) get(game, "state")).byteValue();
	}

	static MenuBar scene() throws Exception {
		return (MenuBar) get(game, "scene");
	}

	/** The items of the open menu, and the one that is lit. */
	static String[] items() throws Exception {
		return (String[]) get(scene().activeList, "items");
	}

	static int selected() throws Exception {
		ListMenu list = scene().activeList;
		return ((int[]) get(list, "visibleIndices"))[((Integer) get(list, "selectedIndex")).intValue()];
	}

	/** In the open menu, moves the highlight down to the item with this text and opens it. */
	static void choose(String item) throws Exception {
		for (int i = items().length; !items()[selected()].equals(item); i--) {
			if (i == 0) fail("no menu item " + item);
			key(DOWN);
		}
		key(FIRE);
	}

	/** From Play in the main menu: stops the aim, launches, and presses 5 until the result shows. */
	static void playRound() throws Exception {
		waitForState(6);
		Thread.sleep(300);
		key(FIRE);
		Thread.sleep(300);
		key(FIRE);
		waitFor("the result screen", new Check() {
			public boolean holds() throws Exception {
				if (state() == 6) key(FIRE);
				else Thread.sleep(100);
				return state() != 6 && ((Byte) get(game, "nextState")).byteValue() == 11 && scene().state == 3;
			}
		}, 120000);
	}

	/** The lines of the open menu's text, the last one, and how far it has scrolled. */
	static String[] lines() throws Exception {
		return (String[]) get(scene().activeList.textBox, "lines");
	}

	static String lastLine() throws Exception {
		return lines()[lines().length - 1];
	}

	static int scroll() throws Exception {
		return ((Integer) get(scene().activeList.textBox, "scrollY")).intValue();
	}

	/** The text of the given table of /3.res. */
	static String text(int table, int id) throws Exception {
		TextTable t = new TextTable();
		t.loadTable(0x03000000 | table);
		return t.getString(id);
	}

	/** From a fresh start, chooses sound off and goes on through the intro to the main menu. */
	static void toMainMenu() throws Exception {
		waitForState(12);
		key(FIRE);
		waitForState(3);
		key(FIRE);
		waitForMenu(1);
	}

	/** The record that holds the best score. */
	static String record() throws Exception {
		return GameEngine.load("BlKmpg").get("0");
	}

	/** Stores a best score record as the game does, then starts the game again to read it. */
	static void restartWith(String record) throws Exception {
		QueryString data = new QueryString();
		data.put("0", record);
		GameEngine.save("BlKmpg", data);
		start();
	}

	static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
