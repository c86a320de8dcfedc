package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest extends GameHarness {
	@Test
	public void highlightMovesAndWrapsAndFireOpens() throws Exception {
		toMainMenu();
		assertArrayEquals(new String[] {text(4, 1), text(4, 15), text(4, 2), text(4, 3), text(4, 6), text(4, 5)}, items());
		assertEquals(0, selected());
		key(UP);
		assertEquals(5, selected());
		key(DOWN);
		assertEquals(0, selected());
		key(DOWN);
		key(DOWN);
		assertEquals(2, selected());
		key(FIRE);
		waitForMenu(7);
		assertArrayEquals(new String[] {text(4, 14)}, items());
	}
}
