package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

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

	/** Loads its own ResourcePack, whose streams give at most one byte for each read or skip. */
	static class TrickleLoader extends ClassLoader {
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.equals(ResourcePack.class.getName())) return super.loadClass(name, resolve);
			try {
				byte[] code = Files.readAllBytes(Paths.get(ResourcePack.class.getResource("ResourcePack.class").toURI()));
				return defineClass(name, code, 0, code.length);
			} catch (Exception e) {
				throw new ClassNotFoundException(name, e);
			}
		}

		public InputStream getResourceAsStream(String name) {
			return new FilterInputStream(super.getResourceAsStream(name)) {
				public int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 1));
				}

				public long skip(long n) throws IOException {
					return super.skip(Math.min(n, 1));
				}
			};
		}
	}

	@Test
	public void shortReadsGiveTheSameEntries() throws Exception {
		Class<?> c = new TrickleLoader().loadClass(ResourcePack.class.getName());
		Field body = c.getField("body");
		assertArrayEquals(new ResourcePack(0x04000003).body, (byte[]) body.get(c.getConstructor(int.class).newInstance(0x04000003)));
		Object[] all = (Object[]) c.getMethod("loadAll", int.class).invoke(null, 5);
		assertArrayEquals(new ResourcePack(0x05000000).header, (byte[]) c.getField("header").get(all[0]));
		assertArrayEquals(new ResourcePack(0x05000001).body, (byte[]) body.get(all[1]));
	}
}
