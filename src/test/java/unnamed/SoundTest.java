package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends GameHarness {
	/** The colour of a sound button: yellow while lit. */
	static int button(int i) throws Exception {
		int x = ((int[]) get(game, "buttonX"))[i] + 2;
		int y = ((Integer) get(game, "buttonY")).intValue() + 2;
		return frame()[y * 240 + x];
	}

	@Test
	public void leftIsOffRightIsOnAndFireGoesOn() throws Exception {
		waitForState(12);
		assertEquals(0xFFFF00, button(0));
		key(RIGHT);
		assertTrue((Boolean) get(game, "soundOn"));
		assertEquals(0xFFFF00, button(1));
		assertEquals(0xCCCCCC, button(0));
		key(LEFT);
		assertFalse((Boolean) get(game, "soundOn"));
		assertEquals(0xFFFF00, button(0));
		key(FIRE);
		waitForState(3);
		key(FIRE);
		waitForMenu(1);
		choose(text(4, 15));
		waitForState(12);
		key(FIRE);
		waitForMenu(1);
	}
}
