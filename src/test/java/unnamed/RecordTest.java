package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordTest extends GameHarness {
	@Test
	public void aNewBestIsStoredUnconfirmedAndReadBack() throws Exception {
		toMainMenu();
		choose(text(4, 1));
		playRound();
		String distance = lastLine();
		String meters = distance.substring(0, distance.length() - 1);
		assertEquals("-" + meters + ";", record());
		start();
		toMainMenu();
		assertEquals(text(4, 2) + "*", items()[2]);
		choose(text(4, 2) + "*");
		waitForMenu(7);
		assertEquals(distance, lastLine());
	}
}
