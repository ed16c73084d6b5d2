/*
 * Writes and reads one raw byte per value: write emits the Byte's low eight bits, and read narrows
 * the single value from IOTools.read back to a byte.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Single byte codec.
 */
public class ByteCodec implements DataCodec<Byte> {
	public ByteCodec write(Byte data, OutputStream outputStream) throws IOException {
		// Masking maps negative bytes into 0..255, e.g. -1 is written as 255.
		outputStream.write(data.byteValue() & 0xFF);
		return this;
	}

	/**
	 * @see DataCodec#read(InputStream) 
	 */
	public Byte read(InputStream inputStream) throws IOException {
		return Byte.valueOf((byte)IOTools.read(inputStream));
	}
}
