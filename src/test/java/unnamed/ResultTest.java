package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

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
		// 5 pressed in the last frame of the countdown does not stop the aim of the new round
		final boolean[] pressed = new boolean[1];
		Display.getDisplay(game.midlet).callSerially(new Runnable() {
			public void run() {
				try {
					if (state() == 15 && ((Integer) get(game, "subCounter")).intValue() >= 5) {
						view.keyPressed(FIRE);
						view.keyReleased(FIRE);
						pressed[0] = true;
					} else Display.getDisplay(game.midlet).callSerially(this);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		waitFor("the last countdown frame", new Check() {
			public boolean holds() {
				return pressed[0];
			}
		});
		waitForState(6);
		Thread.sleep(300);
		assertEquals(2, ((Byte) get(game, "mode")).byteValue());
		playRound();
		choose(text(4, 0));
		waitForMenu(1);
	}
}
