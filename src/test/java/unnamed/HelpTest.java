package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends GameHarness {
	@Test
	public void twoAndEightScrollTheTextAndFireReturns() throws Exception {
		toMainMenu();
		choose(text(4, 3));
		waitForMenu(4);
		int before = scroll();
		hold(DOWN, 800);
		assertTrue("8 scrolls the text up", scroll() <= before - 30);
		before = scroll();
		hold(UP, 800);
		assertTrue("2 scrolls the text down", scroll() >= before + 30);
		key(FIRE);
		waitForMenu(1);
	}
}
