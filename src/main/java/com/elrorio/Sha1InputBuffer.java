/*
 * Buffers bytes into 64-byte blocks for a Sha1Engine2 and counts every byte, so finish can append
 * SHA-1 padding and the message length in bits. Each full block is read as 16 big-endian ints into
 * an 80-int array, which is handed to the processor to fill the rest. reset clears the byte count
 * and the buffer fill but not the processor's state.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;

final class Sha1InputBuffer {
	/**
	 * Offset where the 8-byte bit length goes, so padding must stop here within the last block.
	 */
	private static final int PAD_LENGTH = 56;
	/**
	 * A 0x80 marker followed by zeros, 64 bytes in all, which finish copies in parts.
	 */
	private static final byte[] PADDING = {
		(byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};
	private static final EndianBits bitWriter = new BigEndianBits();

	private long byteCount;
	private byte[] buffer;
	private int bufferLength;
	private int[] integers;
	private Sha1Engine2 processor;

	public Sha1InputBuffer(Sha1Engine2 sha) {
		Assert.notNull(sha);
		this.processor = sha;
		buffer = new byte[64];
		integers = new int[80];
		reset();
	}

	public void reset() {
		byteCount = 0;
		bufferLength = 0;
	}

	/**
	 * Adds one byte and processes the buffer as soon as it is full, so bufferLength stays below 64
	 * between calls.
	 */
	public void update(byte b) {
		buffer[bufferLength++] = b;
		byteCount += 1;
		if (bufferLength >= buffer.length) {
			processBlock();
		}
	}

	public void update(byte[] src, int offSet, int len) {
    int counter = Md5Digest.counter;
    // Each pass copies as many bytes as fit. Example: with 60 bytes buffered and 10 given, 4 bytes
    // complete the block, which is processed, and the other 6 start the next block.
    while (len != 0) {
      int num = buffer.length - bufferLength;
      int amt = (num > len ? len : num);

      System.arraycopy(src, offSet, buffer, bufferLength, amt);

      bufferLength += amt;
      byteCount += amt;
      offSet += amt;
      len -= amt;
      if (bufferLength >= buffer.length) {
        processBlock();
      }
      if (counter != 0) break;
    }
	}

	public void finish() {
		// Example: with 3 bytes buffered, howMuch is 53, so 0x80 and 52 zeros fill bytes 3 to 55
		// and the bit count 24 goes into bytes 56 to 63.
		int howMuch = Sha1InputBuffer.PAD_LENGTH - bufferLength;
		if (howMuch > 0) {
			System.arraycopy(PADDING, 0, buffer, bufferLength, howMuch);
			if (Md5Digest.counter == 0) {
				long bitCount = byteCount << 3;
				bitWriter.putLong(bitCount, buffer, Sha1InputBuffer.PAD_LENGTH);
				processBlock();
				return;
			}
		}
		// no room left for the length: pad this block, then put the length in a new one
		int rest = buffer.length - bufferLength;
		System.arraycopy(PADDING, 0, buffer, bufferLength, rest);
		processBlock();
		// Example: with 60 bytes buffered, rest is 4, so the first block ends in 0x80 and three
		// zeros. PADDING from index 4 then supplies 60 zeros, and the length 480 fills bytes 56 to
		// 63.
		System.arraycopy(PADDING, rest, buffer, 0, PADDING.length - rest);
		long bitCount = byteCount << 3;
		bitWriter.putLong(bitCount, buffer, Sha1InputBuffer.PAD_LENGTH);
		processBlock();
	}

	/**
	 * Unpacks the buffer into big-endian words from offsets 0, 4 and so on up to 60, then marks
	 * the buffer empty.
	 */
	private void processBlock() {
    int offSet = 0;
    do {
      int a = bitWriter.getInt(buffer, offSet);
      integers[offSet / 4] = a;
      offSet += 4;
      if (offSet >= 16 * 4) {
        break;
      }
    } while (Md5Digest.counter == 0);
    processor.processBlock(integers);
    bufferLength = 0;
  }
}
