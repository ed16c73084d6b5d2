/*
 * Wraps a string that PathUtils slash-normalizes and prints it after a prefix that xorDecode
 * builds once at class load.
 */
package com.elrorio;

public class TextValue {
	private String value;
        private static final String prefix = xorDecode(toXorChars(""));

        public TextValue(String t) {
		this.value = PathUtils.normalizeSlashes(t);
	}

        public String getValue() {
		return value;
	}

        @Override
        public String toString() {
		return prefix + value;
	}
        
        /**
         * A single-character key is XORed once before xorDecode; other keys come back as their
         * plain char array.
         */
        private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3b;
		}
		return chars;
	}
        
        /**
         * Each char is XORed with the mask for its index modulo 5, in place, and the interned
         * result is returned so equal strings share one instance.
         */
        private static String xorDecode(char[] encoded) {
		char[] decipher = encoded;
    for (int i = 0; i < decipher.length; i++) {
      int mask;
      switch (i % 5) {
        case 0: {
          mask = 0x26;
          break;
        }
        case 1: {
          mask = 0x23;
          break;
        }
        case 2: {
          mask = 0x15;
          break;
        }
        case 3: {
          mask = 0x0b;
          break;
        }
        default: {
          mask = 0x3b;
          break;
        }
      }
      decipher[i] = (char) (encoded[i] ^ mask);
    }
		return new String(decipher).intern();
	}
	
}
