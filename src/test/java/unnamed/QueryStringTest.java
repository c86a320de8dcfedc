package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QueryStringTest {
	@Test
	public void parseAndToStringAgree() throws Exception {
		QueryString data = new QueryString();
		data.parse("0=-42;Ann&1=x");
		assertEquals("-42;Ann", data.get("0"));
		assertEquals("", data.get("2"));
		QueryString again = new QueryString();
		again.parse(data.toString());
		assertEquals("-42;Ann", again.get("0"));
		assertEquals("x", again.get("1"));
	}

	@Test
	public void aBadPairEmptiesTheTableAndThrows() {
		String[] bad = {"a=1&&b=2", "a=1&b=2=3", ""};
		for (int i = 0; i < bad.length; i++) {
			QueryString data = new QueryString();
			data.put("a", "0");
			try {
				data.parse(bad[i]);
				fail(bad[i]);
			} catch (Exception e) {
				assertEquals("", data.get("a"));
				assertEquals("", data.toString());
			}
		}
	}
}
