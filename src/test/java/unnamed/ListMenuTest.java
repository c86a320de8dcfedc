package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListMenuTest {
	private ListMenu menu = new ListMenu(0, 0, 100, 10 + 4 * (GameScreen.fontHeight + 6));

	/** The window of item indices shown, then the lit row's item. */
	private int[] shown() throws Exception {
		int[] window = (int[]) GameHarness.get(this.menu, "visibleIndices");
		int[] result = new int[window.length + 1];
		System.arraycopy(window, 0, result, 0, window.length);
		result[window.length] = window[((Integer) GameHarness.get(this.menu, "selectedIndex")).intValue()];
		return result;
	}

	private void move(int action) {
		this.menu.setAction((byte) action);
		this.menu.update();
	}

	@Test
	public void movingPastEitherEndWraps() throws Exception {
		this.menu.setItems(new String[10], 100);
		assertArrayEquals(new int[] {0, 1, 2, 3, 0}, shown());
		move(3);
		assertArrayEquals(new int[] {6, 7, 8, 9, 9}, shown());
		move(4);
		assertArrayEquals(new int[] {0, 1, 2, 3, 0}, shown());
		for (int i = 0; i < 4; i++) move(4);
		assertArrayEquals(new int[] {1, 2, 3, 4, 4}, shown());
		move(3);
		assertEquals(3, shown()[4]);
	}

	@Test
	public void selectIndexMovesTheWindow() throws Exception {
		this.menu.setItems(new String[10], 100);
		this.menu.selectIndex(8);
		assertArrayEquals(new int[] {6, 7, 8, 9, 8}, shown());
		// an index that neither the first nor the last window holds is ignored
		this.menu.selectIndex(5);
		assertArrayEquals(new int[] {6, 7, 8, 9, 8}, shown());
		this.menu.selectIndex(2);
		assertArrayEquals(new int[] {0, 1, 2, 3, 2}, shown());
		this.menu.selectIndex(10);
		assertArrayEquals(new int[] {0, 1, 2, 3, 2}, shown());
	}
}
