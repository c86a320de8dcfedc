package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest extends GameHarness {
	@Test
	public void creditsScrollAndFireReturnsToTheMainMenu() throws Exception {
		toMainMenu();
		choose(text(4, 6));
		waitForMenu(5);
		int before = scroll();
		Thread.sleep(300);
		assertTrue(scroll() < before);
		key(FIRE);
		waitForMenu(1);
	}
}
