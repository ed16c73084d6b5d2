/*
 * An immutable value from 0 to 255, plus static helpers that move single bytes between streams.
 * readUnsignedByte and writeUnsignedByte mask with 0xFF, while readByte and writeByte pass values
 * through as they are. equals, hashCode and compareTo all use only the stored int, so they agree
 * with each other.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteReader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UnsignedByte implements Comparable {
	public static final int MIN_VALUE  = 0;
	public static final int MAX_VALUE  = 255;
	public static final int ONE  = 1;
	

	public static int readByte(InputStream inputStream) throws IOException {
		return IOTools.read(inputStream);
	}

	/**
	 * No mask or range check: the value goes straight to OutputStream.write.
	 */
	public static void writeByte( int value, OutputStream outputStream ) throws IOException
	{
		outputStream.write(value);
	}

	public static int readUnsignedByte( InputStream input ) throws IOException
	{
		Assert.notNull(input);
		// Masking keeps the result within 0 to 255, so readFrom always passes the constructor's
		// range check.
		return ByteReader.read(input) & 0xFF;
	}

	public static UnsignedByte readFrom( InputStream input ) throws IOException
	{
		return new UnsignedByte(readUnsignedByte(input));
	}

	public static void writeUnsignedByte( int value, OutputStream output ) throws IOException
	{
		Assert.notNull(output);
		// Only the low 8 bits are written: for example, 300 & 0xFF = 44.
		output.write(value & 0xFF);
	}


	private final int value;

	public UnsignedByte(int value) {
		// Values outside 0 to 255 fail with text followed by the value, e.g. 256 is rejected.
		Assert.inRangeInclusive(value, MIN_VALUE, MAX_VALUE, text + value);
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof UnsignedByte)) {
			return false;
		}

		UnsignedByte right = (UnsignedByte)object;
		return value == right.value;
	}

	@Override
	public int hashCode() {
		// The value itself is the hash, so equal objects always hash alike.
		return value;
	}

	public int compareTo(Object object) {
		// Any argument that is not an UnsignedByte throws ClassCastException.
		UnsignedByte right = (UnsignedByte)object;
		if (value < right.value) {
			return -1;
		}
		else if (value > right.value) {
			return 1;
		}
		else {
			return 0;
		}
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		writeUnsignedByte(value, outputStream);
	}
	
	public static int byteAt(byte[] buffer, int offset) {
		// Converts a signed Java byte to its unsigned form: a stored -1 becomes 255.
		return buffer[offset] & 0xFF;
	}

	private static final String text = fromXorChars(toXorChars(""));

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 39);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 46);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 110);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 65);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 25);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 39);
					break;
			}
		}

		return new String(chars).intern();
	}
}
