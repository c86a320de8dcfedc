package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ResourcePackTest {
	@Test
	public void aMissingPackOrEntryThrows() {
		int[] ids = {0x09000000, 0x05000002};
		for (int i = 0; i < ids.length; i++) {
			try {
				new ResourcePack(ids[i]);
				fail(Integer.toHexString(ids[i]));
			} catch (IOException e) {
			}
		}
		try {
			ResourcePack.loadAll(9);
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void headerAndBodySplitAlike() throws Exception {
		ResourcePack music = new ResourcePack(0x05000000);
		assertEquals("mid", new String(music.header));
		assertEquals("MThd", new String(music.body, 0, 4));
		ResourcePack words = new ResourcePack(0x05000001);
		assertEquals(0, words.header.length);
		assertEquals(2, words.openStream().readInt());
		ResourcePack[] all = ResourcePack.loadAll(5);
		assertEquals(2, all.length);
		assertArrayEquals(music.header, all[0].header);
		assertArrayEquals(music.body, all[0].body);
		assertArrayEquals(words.body, all[1].body);
	}
}
