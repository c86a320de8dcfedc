package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

public class WrapTextTest extends GameHarness {
	@Before
	public void fontChosen() throws Exception {
		waitFor("the game's font", new Check() {
			public boolean holds() {
				return GameScreen.gameFont != null;
			}
		});
	}

	@Test
	public void breaksAtASpaceElseAfterADot() {
		Font f = GameScreen.gameFont;
		assertArrayEquals(new String[] {"aaaa", "bbbb", "cccc"}, GameScreen.wrapText("aaaa bbbb cccc", f.stringWidth("aaaa bbb"), f));
		assertEquals("aaaa.", GameScreen.wrapText("aaaa.bbbbbbbb", f.stringWidth("aaaa.bbb"), f)[0]);
		assertArrayEquals(new String[] {"aaaa bbbb"}, GameScreen.wrapText("aaaa bbbb", 1000, f));
	}

	@Test
	public void brGivesABlankLine() {
		assertArrayEquals(new String[] {"one", "", "two"}, GameScreen.wrapText("one<BR><BR>two", 1000, GameScreen.gameFont));
	}
}
