package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest extends GameHarness {
	@Test
	public void aRoundFliesAndEndsOnTheResultScreen() throws Exception {
		toMainMenu();
		choose(text(4, 1));
		waitForState(6);
		// each bird, bush, rock and scenery piece keeps the sprite that it is drawn from
		assertEquals(5, ((Mover[]) get(game, "birds"))[0].frameCount);
		assertEquals(3, ((Mover[]) get(game, "bushes"))[0].frameCount);
		assertEquals(7, ((Mover[]) get(game, "rocks"))[0].frameCount);
		assertEquals(8, ((Mover[]) get(game, "enemies"))[5].frameCount);
		playRound();
		String distance = lastLine();
		assertTrue(distance, distance.endsWith("m") && Integer.parseInt(distance.substring(0, distance.length() - 1)) > 0);
	}
}
