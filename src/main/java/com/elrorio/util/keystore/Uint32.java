/*
 * Reads and writes unsigned 32-bit values as four big-endian bytes, widening to long so values
 * above Integer.MAX_VALUE stay positive.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Uint32 {

	public static final long MIN_VALUE = 0;

	public static final long MAX_VALUE = (1L << 32) - 1;

	public static final int LENGTH = 4;

	public static long readValue(InputStream in) throws IOException {

		int value = (IOTools.read(in) << 24) | (IOTools.read(in) << 16)
				| (IOTools.read(in) << 8) | IOTools.read(in);

		// For example, bytes FF 00 00 01 form a negative int, and the mask turns it into
		// 4278190081.
		return (long) value & 0xffffffffL;
	}

	public static void writeValue(long value, OutputStream out)
			throws IOException {

		int buffer = (int) (value & 0xffffffffL);

		out.write((buffer >>> 24) & 0xff);
		out.write((buffer >>> 16) & 0xff);
		out.write((buffer >>> 8) & 0xff);
		out.write(buffer & 0xff);

	}
}
