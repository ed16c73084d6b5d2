/*
 * A java.beans persistence delegate whose constructor gives two fixed names to
 * DefaultPersistenceDelegate, which treats them as the properties whose values are passed as
 * constructor arguments when an object is encoded.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

public final class ExcludedPropertiesDelegate extends DefaultPersistenceDelegate {

	private static final String[] excludedProperties = new String[] {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};

	public ExcludedPropertiesDelegate() {
		// The names are passed in the reverse of their array order: element 1 first, then element
		// 0.
		super(new String[] {
				excludedProperties[1],
				excludedProperties[0],
				});
	}

	private static char[] encodeChars(final String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= '\u001a';
		}
		return charArray;
	}

	private static String decodeString(final char[] asCharBuffer) {
		// XORs each char in place with the entry of the five-entry table picked by the char's
		// position modulo 5, then interns the result. encodeChars changes only single-char input.
		for (int keyIndex = asCharBuffer.length, charIndex = 0; keyIndex > charIndex; charIndex++) {
			asCharBuffer[charIndex] ^= new char[] {
					'\u0018',
					'\b',
					'n',
					'L',
					'\u001a'
			}[charIndex % 5];
		}
		return new String(asCharBuffer).intern();
	}
}
