/*
 * Encodes an Integer as exactly four bytes in an order fixed at construction by the EndianBits
 * helper: write fills a fresh 4-byte array with putInt and writes it, and read fills a 4-byte
 * array through IOTools.read and decodes it with getInt from offset 0.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.LittleEndianBits;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 32-bit integer codec.
 */
public class Int32Codec implements DataCodec<Integer> {
	private final EndianBits endianBits;

	/**
	 * Constructor.
	 * 
	 * @param littleEndian whether the integer is little-endian or not
	 */
	public Int32Codec(boolean littleEndian) {
		endianBits = littleEndian?(EndianBits)new LittleEndianBits():(EndianBits)new BigEndianBits();
	}

	/**
	 * Constructor (Big-Endian).
	 */
	public Int32Codec() {
		// Passing false picks BigEndianBits for the byte order.
		this(false);
	}

	public boolean isLittleEndian() {
		// The order is read back from the helper's type, so no separate flag is kept.
		return endianBits instanceof LittleEndianBits;
	}

	/**
	 * @see DataCodec#write(Object, OutputStream)
	 */
	public Int32Codec write(Integer data, OutputStream outputStream) throws IOException {
		// What putInt returns is what gets written, so it must hand back the filled 4-byte array.
		outputStream.write(endianBits.putInt(data.intValue(), new byte[4], 0));
		return this;
	}

	/**
	 * @see DataCodec#read(InputStream)
	 */
	public Integer read(InputStream inputStream) throws IOException {
		return Integer.valueOf(endianBits.getInt(IOTools.read(new byte[4], inputStream), 0));
	}

	public static boolean sharedFlag = false;
}
