package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {
	@Test
	public void noReturnsAndYesEndsTheMidlet() throws Exception {
		toMainMenu();
		choose(text(4, 5));
		waitForMenu(8);
		assertArrayEquals(new String[] {text(4, 7), text(4, 8)}, items());
		assertEquals(1, selected());
		key(FIRE);
		waitForMenu(1);
		choose(text(4, 5));
		waitForMenu(8);
		key(UP);
		// the press alone ends it: the MIDlet is gone before a release
		onDisplay(new Runnable() {
			public void run() {
				view.keyPressed(FIRE);
			}
		});
		waitFor("the MIDlet to end", new Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != game.midlet;
			}
		});
	}
}
