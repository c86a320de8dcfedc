/*
 * Ordered-free map of string keys to string values that serialises as key=value pairs joined by
 * '&' and parses the same format back. GameEngine uses it to store preferences.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class QueryString {
	private Hashtable params = new Hashtable();
	
	public final String get(String key) {
		Object value;
		
		if ((value = params.get(key)) != null) {
			return (String) value;
		}
		// A missing key reads as an empty string, never null.
		return "";
	}
	
	public final void put(String key, String value) {
		params.put(key, value);
	}
	
	public final void parse(String queryString) throws Exception {
		// On any bad pair the map is left empty and the exception passes to the caller. An empty
		// string also fails, because it has no '='.
		this.params.clear();
		int start = 0;
		try {
			int separator = queryString.indexOf('&');
			while (separator != -1) {
				this.parsePair(queryString.substring(start, separator));
				start = separator + 1;
				separator = queryString.indexOf('&', separator + 1);
			}
			this.parsePair(queryString.substring(start, queryString.length()));
		} catch (Exception e) {
			this.params.clear();
			throw e;
		}
	}
	
	private void parsePair(String nameValuePair) throws Exception {
		int separator;
		// Each pair needs exactly one '='. Example: "a=1" is stored, while "a" and "a=b=c" are
		// rejected.
		if ((separator = nameValuePair.indexOf('=')) != -1 && nameValuePair.indexOf('=', separator + 1) == -1) {
			this.put(decode(nameValuePair.substring(0, separator)), decode(nameValuePair.substring(separator + 1, nameValuePair.length())));
		} else {
			throw new Exception("Invalid format!");
		}
	}
	
	/**
	 * encode and decode return text unchanged, so keys and values must not contain '&' or '=' if
	 * they are to parse back.
	 */
	private static String encode(String value) {
		return value;
	}
	
	private static String decode(String value) {
		return value;
	}
	
	public final String toString() {
		if (this.params.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			// Pairs follow the Hashtable's key order, not insertion order.
			Enumeration keys = this.params.keys();
			do {
				String key = (String) keys.nextElement();
				String value = this.get(key);
				buffer.append(encode(key));
				buffer.append('=');
				buffer.append(encode(value));
				if (keys.hasMoreElements()) {
					buffer.append('&');
					continue;
				}
				break;
			} while (true);
			return buffer.toString();
		}
		return "";
	}
}
