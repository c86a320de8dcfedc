package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TextTableTest {
	@Test
	public void idsOutsideTheTableGiveQuestionMarks() throws Exception {
		TextTable table = new TextTable();
		assertEquals("???", table.getString(0));
		table.loadTable(0x03000004);
		assertNotEquals("???", table.getString(0));
		assertNotEquals("???", table.getString(15));
		assertEquals("???", table.getString(16));
		assertEquals("???", table.getString(-1));
	}
}
