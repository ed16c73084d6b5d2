package com.elrorio.util.serialization.codecs;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DataCodec using a 32-bit integer codec for the size of the data and standard Java I/O operations for the data itself.
 */
public class ArbitraryLengthDataCodec implements DataCodec<byte[]> {
	private final int maxLength;
	private final Int32Codec lengthCodec;

	/**
	 * Constructor.
	 */
	public ArbitraryLengthDataCodec(int defaultSize) {
		boolean sharedFlag = Int32Codec.sharedFlag;
		Assert.greater(defaultSize, 0L, encodedStrings[1]);
		this.maxLength = defaultSize;
		lengthCodec = new Int32Codec();
		if (AbstractEvent.counter != 0) {
			Int32Codec.sharedFlag = !sharedFlag;
		}
	}

	/**
	 * Constructor.
	 */
	public ArbitraryLengthDataCodec() {
		this(Integer.MAX_VALUE);
	}

	/**
	 * Writes the data length followed by the data itself.
	 * 
	 * @param outputStream Data destination
	 * @throws IOException if any I/O errors occur
	 */
	public ArbitraryLengthDataCodec write(byte[] data, OutputStream outputStream) throws IOException {
		lengthCodec.write(data.length, outputStream);
		outputStream.write(data);
		return this;
	}

	/**
	 * @see DataCodec#read(InputStream)
	 */
	public byte[] read(InputStream inputStream) throws IOException {
		int size = (lengthCodec.read(inputStream)).intValue();
		assertLengthValid(size);
		return IOTools.read(new byte[size], inputStream);
	}

	private void assertLengthValid(int size) throws IOException {
		if (size < 0 || size > maxLength) {
			throw new IOException(encodedStrings[0] + size);
		}
	}

	// XOR-encoded message strings, decoded on class load
	static private final String[] encodedStrings = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

	static private char[] decodeChars(String in) {
		char[] out = in.toCharArray();
		if (out.length == 1)
			out[0] ^= 'P';
		return out;
	}

	static private String decodeString(char[] in) {
		int initkey, len;
		len = in.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				initkey = '1';
				break;
			case 1:
				initkey = '@';
				break;
			case 2:
				initkey = 'Z';
				break;
			case 3:
				initkey = 'b';
				break;
			default:
				initkey = 'P';
				break;
			}
			in[i] = (char)(in[i] ^ initkey);
		}
		return new String(in).intern();
	}
}
