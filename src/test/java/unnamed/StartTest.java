package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest extends GameHarness {
	@Test
	public void splashThenMovingTitleThenSoundScreen() throws Exception {
		waitForState(1);
		int[] splash = frame();
		// the splash picture stands in the middle of the plain background
		assertEquals(0x89AC61, splash[0]);
		assertNotEquals(0x89AC61, splash[160 * 240 + 120]);
		waitForState(2);
		int[] title = frame();
		Thread.sleep(120);
		assertFalse("the rainbow bands move", Arrays.equals(title, frame()));
		waitForState(12);
		// a resume after a pause goes on with the same screen
		MIDletAccess access = MIDletBridge.getMIDletAccess(game.midlet);
		access.pauseApp();
		access.startApp();
		Thread.sleep(300);
		assertSame(view, Display.getDisplay(game.midlet).getCurrent());
		assertEquals(12, state());
	}
}
