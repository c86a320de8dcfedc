package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BestScoreTest extends GameHarness {
	@Test
	public void submitIsOfferedOnlyWhileTheBestIsUnconfirmed() throws Exception {
		toMainMenu();
		choose(text(4, 2));
		waitForMenu(7);
		assertEquals("0m", lastLine());
		assertArrayEquals(new String[] {text(4, 14)}, items());
		choose(text(4, 14));
		waitForMenu(1);
		restartWith("-42;");
		toMainMenu();
		choose(text(4, 2) + "*");
		waitForMenu(7);
		assertEquals("42m", lastLine());
		assertArrayEquals(new String[] {text(4, 13), text(4, 14)}, items());
	}
}
