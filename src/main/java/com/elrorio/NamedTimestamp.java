/*
 * Associates a label and a path, both slash-normalized by PathUtils, with a long timestamp.
 * toString prints strings[1], label, strings[0], path, strings[2] and then the timestamp in
 * decimal. The separators are built by xorDecode when the class loads.
 */
package com.elrorio;

public class NamedTimestamp {

	private String label;
	private String path;
	private long timestamp;
	private static final String[] strings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	/**
	 * The timestamp is stored exactly as given; this class fixes no unit or range for it.
	 */
	public NamedTimestamp(String l, String p, long ts) {
		this.label = PathUtils.normalizeSlashes(l);
		this.path = PathUtils.normalizeSlashes(p);
		this.timestamp = ts;
	}

	public String getLabel() {
		return label;
	}

	public String getPath() {
		return path;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return strings[1] + label + strings[0] + path +
			strings[2] + timestamp;
	}

/**
 * A single-character key is XORed once here, then masked again by position in xorDecode; longer
 * keys pass through unchanged.
 */
private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xa;
		}
		return chars;
	}

	/**
	 * Picks the mask by index modulo 5, rewrites the given array in place and interns the
	 * resulting string.
	 */
	private static String xorDecode(char[] encoded) {
		char[] decipher = encoded;
    for (int i = 0; i < decipher.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x34;
          break;
        case 1:
          mask = 0x42;
          break;
        case 2:
          mask = 0x58;
          break;
        case 3:
          mask = 0x3d;
          break;
        default:
          mask = 0x0a;
      }
      decipher[i] = (char) (encoded[i] ^ mask);
    }
		return new String(decipher).intern();
	}

}
