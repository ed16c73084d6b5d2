/*
 * Holds a name and a value, both slash-normalized by PathUtils, and prints them as strings[1],
 * name, strings[0], value. The two separator strings are produced by xorDecode once, at class
 * load.
 */
package com.elrorio;

public class NameValuePair {

	private String name;
	private String value;
	private static final String[] strings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	public NameValuePair(String n, String v) {
		this.name = PathUtils.normalizeSlashes(n);
		this.value = PathUtils.normalizeSlashes(v);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return strings[1] + name + strings[0] + value;
	}

	/**
	 * Single-character keys get an extra XOR before xorDecode runs; other keys are returned as
	 * their char array unchanged.
	 */
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6d;
		}
		return chars;
	}

	/**
	 * Each char is XORed with one of five masks chosen by its index modulo 5, overwriting the
	 * passed array; interning the result lets equal strings share one instance.
	 */
	private static String xorDecode(char[] encoded) {
		char[] decipher = encoded;
    for (int i = 0; i < decipher.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x52;
          break;
        case 1:
          mask = 0x55;
          break;
        case 2:
          mask = 0x0c;
          break;
        case 3:
          mask = 0x46;
          break;
        default:
          mask = 0x6d;
      }
      decipher[i] = (char) (encoded[i] ^ mask);
    }
		return new String(decipher).intern();
	}
}
