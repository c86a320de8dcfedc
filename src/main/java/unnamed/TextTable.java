/*
 * Loads a table of strings from a resource entry and looks them up by position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextTable {
	private String[] strings = new String[0];
	
	public final void loadTable(int resId) throws IOException {
		ResourcePack pack = new ResourcePack(resId);
		DataInputStream stream = pack.openStream();
		String[] loaded = new String[stream.readInt()];
		for (int count = 0; count < loaded.length; count++) {
			loaded[count] = stream.readUTF();
		}
		// The table is replaced only after every string has been read, so a failed load keeps the
		// old one.
		this.strings = loaded;
	}
	
	public final String getString(int id) {
		if (id >= 0 && id < this.strings.length) {
			return this.strings[id];
		}
		// An out-of-range id gives a placeholder rather than an exception.
		return "???";		
	}
}
