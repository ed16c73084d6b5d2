/*
 * Holds an RSA public key as a modulus and an exponent, both BigIntegers parsed from one string.
 * serialize writes the two back as decimal text in the order the constructor reads them.
 */
package com.elrorio;

import java.math.BigInteger;

public class RsaKey implements Key2 {

	private BigInteger modulus;
	private BigInteger exponent;
	/**
	 * Built once when the class loads, by running xorDecode over toXorChars. It is the only
	 * message KeyFormatException receives.
	 */
	private static final String errorMessage = xorDecode(toXorChars(""));

	public RsaKey(String serializedKey) throws KeyFormatException {
		try {
			modulus = new BigInteger(serializedKey.substring(0, serializedKey.indexOf("")));
			exponent = new BigInteger(serializedKey.substring(serializedKey.indexOf("") + 1));

		} catch (Exception e) {
			// Any parse failure, including null input, becomes a KeyFormatException, and the
			// original cause is not attached.
			throw new KeyFormatException(errorMessage);
		}
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getExponent() {
		return exponent;
	}

	public String serialize() {
		return new String(modulus + "" + exponent);
	}

	private static char[] toXorChars(String str) {
		char[] c = str.toCharArray();
		if(c.length == 1)
			c[0] ^= 0x3c;
		return c;
	}

	private static String xorDecode(char[] str) {
		char[] chars = str;
		for (int i = 0, n = chars.length; i < n; ++i) {
			char ch = chars[i];
			// The XOR key cycles through five values by position, so index 7 uses 0x3d.
			switch (i % 5) {
			case 0:
				ch = (char) (ch ^ 0x18);
				break;

			case 1:
				ch = (char) (ch ^ 0x34);
				break;

			case 2:
				ch = (char) (ch ^ 0x3d);
				break;

			case 3:
				ch = (char) (ch ^ 0x5f);
				break;

			default:
				ch = (char) (ch ^ 0x3c);
				break;
			}
			chars[i] = ch;
		}
		return new String(chars).intern();
	}

}
