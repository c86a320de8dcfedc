package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PauseTest extends GameHarness {
	@Test
	public void poundPausesAndContinueResumes() throws Exception {
		toMainMenu();
		choose(text(4, 1));
		waitForState(6);
		key(POUND);
		waitForMenu(9);
		assertArrayEquals(new String[] {text(4, 10), text(4, 0), text(4, 15), text(4, 3), text(4, 5)}, items());
		choose(text(4, 10));
		waitForState(6);
	}
}
