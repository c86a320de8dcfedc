package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ResultTest extends GameHarness {
	@Test
	public void playAgainStartsARoundAndMainMenuReturns() throws Exception {
		toMainMenu();
		choose(text(4, 1));
		playRound();
		// the first round from no best is a new record
		assertArrayEquals(new String[] {text(4, 13), text(4, 12), text(4, 0), text(4, 5)}, items());
		choose(text(4, 12));
		waitForState(15);
		playRound();
		choose(text(4, 0));
		waitForMenu(1);
	}
}
