/*
 * Reads entries from packed resource files. A file holds an int entry count, then one int size per
 * entry, then the entries in order. Each entry is a header-length byte, that many header bytes,
 * and a body of size - headerLength - 1 bytes. One constructor loads a single entry; loadAll loads
 * every entry of a file.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourcePack {
	public byte[] body;
	public byte[] header;
	
	public ResourcePack(int resId) throws IOException {
		this.loadEntry(resId);
	}
	
	private ResourcePack() {
	}
	
	// The top byte of resId selects the pack file, the lower 24 bits the entry in it
	private void loadEntry(int resId) throws IOException {
		String path = "/" + Integer.toString(resId >> 24) + ".res";
		InputStream input;
		if ((input = this.getClass().getResourceAsStream(path)) == null) {
			throw new IOException(new StringBuffer().append("Resource pack ").append(path).append(" not found").toString());
		}
		DataInputStream stream = new DataInputStream(input);
		int entryCount = stream.readInt();
		int entrySize = -1;
		int skipBytes = 0;
		// All size ints are read even after the match, so the stream ends up at the start of the
		// entry data.
		for (int count = 0; count < entryCount; ++count) {
			int size = stream.readInt();
			if (count == (resId & 16777215)) {
				entrySize = size;
			}
			// Only sizes before the wanted entry are added. Example: sizes [10,20,30] and entry 2
			// give a skip of 30 and a size of 30.
			if (entrySize == -1) {
				skipBytes += size;
			}
		}
		if (entrySize != -1) {
			stream.skipBytes(skipBytes);
			byte headerLength = stream.readByte();
			this.header = new byte[headerLength];
			if (headerLength > 0) {
				stream.readFully(this.header);
			}
			// The size includes the header-length byte and the header, so the body is what
			// remains.
			this.body = new byte[entrySize - headerLength - 1];
			stream.readFully(this.body);
			input.close();
		} else {
			input.close();
			throw new IOException(new StringBuffer().append("Resource file (id=").append(resId).append(") not found").toString());
		}
	}
	
	public static ResourcePack[] loadAll(int resId) throws IOException {
		// Unlike loadEntry, the whole id is the file number here.
		String path = "/" + Integer.toString(resId) + ".res";
		InputStream input;
		if ((input = new ResourcePack().getClass().getResourceAsStream(path)) == null) {
			throw new IOException(new StringBuffer().append("Resource pack ").append(path).append(" not found").toString());
		}
		DataInputStream stream = new DataInputStream(input);
		int entryCount = stream.readInt();		
		ResourcePack[] packs = new ResourcePack[entryCount];
		int[] sizes = new int[entryCount];
		int index;
		for (index = 0; index < entryCount; index++) {
			sizes[index] = stream.readInt();
		}
		for (index = 0; index < entryCount; index++) {
			ResourcePack pack = new ResourcePack();
			int headerLength = stream.readByte();
			pack.header = new byte[headerLength];
			if (headerLength > 0) {
				stream.readFully(pack.header);
			}
			pack.body = new byte[sizes[index] - headerLength - 1];
			stream.readFully(pack.body);
			packs[index] = pack;
		}
		input.close();
		return packs;
	}
	
	/**
	 * Only the body is exposed; the header stays in the header field.
	 */
	public final DataInputStream openStream() throws IOException {
		ByteArrayInputStream input = new ByteArrayInputStream(this.body);
		return new DataInputStream(input);
	}
}
