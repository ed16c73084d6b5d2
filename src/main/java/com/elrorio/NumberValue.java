/*
 * Wraps an int and prints it after a fixed prefix that xorDecode builds once at class load; for
 * example, a value of 42 prints as the prefix followed by 42.
 */
package com.elrorio;

public class NumberValue {
	private int value;
        private static final String prefix = xorDecode(toXorChars(""));

        public NumberValue(int i) {
		this.value = i;
	}

        public int getValue() {
		return value;
	}

        @Override
        public String toString() {
		return prefix + value;
	}
        /**
         * A single-character key receives an extra XOR before xorDecode; any other key is returned
         * as its char array.
         */
        private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6e;
		}
		return chars;
	}

	/**
	 * XORs each char with a mask selected by position modulo 5, modifying the array in place, and
	 * returns the interned result.
	 */
	private static String xorDecode(char[] encoded) {
		char[] decipher = encoded;
    for (int i = 0; i < decipher.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x03;
          break;
        case 1:
          mask = 0x1a;
          break;
        case 2:
          mask = 0x02;
          break;
        case 3:
          mask = 0x3b;
          break;
        default:
          mask = 0x6e;
      }
      decipher[i] = (char) (encoded[i] ^ mask);
    }
		return new String(decipher).intern();
	}
	
}
