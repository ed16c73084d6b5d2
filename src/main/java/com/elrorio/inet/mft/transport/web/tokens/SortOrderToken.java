/*
 * Describes a sort request as a column index that must not be negative, plus a direction. Two
 * tokens are equal when both fields match, and hashCode mixes the same two fields. toString prints
 * the runtime class and the direction, framed by label constants.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token {

	private int column;
	private boolean ascending;

	/**
	 * A negative column is rejected with strings[0] as the message. That static table is
	 * initialized at class load, so it is ready before any constructor runs.
	 */
	public SortOrderToken(int column, boolean ascending) {
		Assert.greaterOrEqual(column, 0L, strings[0]);
		this.column    = column;
		this.ascending = ascending;
	}

	public boolean isAscending() {
		return ascending;
	}

	public int getColumn() {
		return column;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SortOrderToken token = (SortOrderToken) o;

		return column == token.column && ascending == token.ascending;
	}

	public int hashCode() {
		int result;
		result = column;
		// For example, column 4 ascending gives 29 * 4 + 1 = 117, and column 4 descending gives
		// 116.
		result = 29 * result + (ascending ? 1 : 0);
		return result;
	}

	/**
	 * getClass() prints as "class " followed by the full class name; the column index is not part
	 * of this text.
	 */
	public String toString() {
		return strings[1] + getClass() + strings[2] + isAscending();
	}
	
	
	private static final String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))}; 
	/**
	 * A one-character input gets an extra XOR with '\n' (10) before xorDecode; other lengths are
	 * returned unchanged.
	 */
	private static char[] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
                chars[0] ^= '\n';
        }
        return chars;
}

// Decodes an obfuscated string constant with a repeating five-character XOR key.
private static String xorDecode(char [] chars) {
       char[] charsArray = chars;
       // The keys cycle through five values by i % 5, and the array is overwritten in place before
       // it is interned.
       for (int i = 0; i < charsArray.length; i++) {
               int key;
               switch (i % 5) {
                       case 0: key = 36; break;
                       case 1: key = 46; break;
                       case 2: key = 98; break;
                       case 3: key = 4; break;
                       default: key = 10; break;
               }
               charsArray[i] ^= key;
       }
       return new String(chars).intern();
}
	
}
