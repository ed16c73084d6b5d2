/*
 * Encodes byte arrays of one length fixed at construction, with no length prefix in the stream:
 * write emits at most that many bytes, and read fills a new array of exactly that size through
 * IOTools.read.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DataCodec using standard Java I/O operations.
 */
public class FixedLengthDataCodec implements DataCodec<byte[]> {
	private final int length;

	public FixedLengthDataCodec(int length) {
		// The length must be greater than zero, as checked by Assert.greater.
		Assert.greater(length, 0L, encodedStrings[1]);
		this.length = length;
	}

	/**
	 * @see DataCodec#write(Object, OutputStream)
	 */
	public FixedLengthDataCodec write(byte[] data, OutputStream outputStream) throws IOException {
		// Longer arrays are cut: with length 4, a 6-byte array writes only bytes 0 to 3. Shorter
		// arrays are written whole with no padding, so a 2-byte array writes 2 bytes.
		outputStream.write(data, 0, Math.min(length, data.length));
		return this;
	}

	/**
	 * @see DataCodec#read(InputStream)
	 */
	public byte[] read(InputStream inputStream) throws IOException {
		return IOTools.read(new byte[length], inputStream);
	}

	@Override
	public String toString() {
		return (encodedStrings[0] + length + '}');
	}

	// XOR-encoded message strings, decoded on class load
	static private final String[] encodedStrings = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

	static private char[] decodeChars(String in) {
		char[] out = in.toCharArray();
		if (out.length == 1)
			out[0] ^= '>';
		return out;
	}

	/**
	 * XORs each char with one of five key chars picked by its index mod 5, so index 7 uses the
	 * case 2 key, then interns the result.
	 */
	static private String decodeString(char[] in) {
		int initkey, len;
		len = in.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				initkey = '=';
				break;
			case 1:
				initkey = '\001';
				break;
			case 2:
				initkey = 'q';
				break;
			case 3:
				initkey = '9';
				break;
			default:
				initkey = '>';
				break;
			}
			in[i] = (char)(in[i] ^ initkey);
		}
		return new String(in).intern();
	}
}
