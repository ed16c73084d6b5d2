/*
 * Passes bytes straight to a base stream while counting them, and on close appends one block of
 * zero bytes as the archive trailer. The base stream is closed only when this stream owns it.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class TarOutputStream extends OutputStream {

    /**
     * 1024 bytes is the size of two 512-byte tar records.
     */
    private static final int DEFAULT_BLOCK_SIZE = 1024;

    private final OutputStream base;
    private final boolean owner;
    private final int blockSize;
    /**
     * Both write methods update this count, but writeRest does not use it; it appears only in
     * toString.
     */
    private long writtenBytes;

    public TarOutputStream(OutputStream base, boolean owner, int blockSize) {
	Assert.notNull(base);

	this.base = base;
	this.owner = owner;

	Assert.greater(blockSize, 0L, strings[0]);

	this.blockSize = blockSize;
    }

    public TarOutputStream(OutputStream base, boolean owner) {
	this(base, owner, DEFAULT_BLOCK_SIZE);
    }

    @Override
    public void write(int b) throws IOException {
	base.write(b);
	writtenBytes++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
	base.write(b, off, len);
	writtenBytes += len;
    }

    @Override
    public void close() throws IOException {
	// The trailer is written before the owner check, so it is appended even when the base stream
	// stays open for the caller.
	writeRest();

	if (!owner)
	    return;

	base.close();
    }

    @Override
    public String toString() {
	return strings[3] + base + strings[5] + owner + strings[4] + blockSize + strings[2] + writtenBytes + strings[1] + super.toString();
    }

    // Writes a trailing block of zero bytes to end the archive.
    private void writeRest() throws IOException {
	// Writes exactly blockSize zero bytes, whatever has been written so far; with the default size
	// that is 1024.
	for (int i = 0; i < blockSize; i++) {
	    base.write(0);
	}
    }

    private static char[] toChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) { chars[0] ^= 0x54; }
	return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decode(char[] a) {
	for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5) == 0 ? 0x66 : (i % 5) == 1 ? 0x5a : (i % 5) == 2 ? 0x29 : (i % 5) == 3 ? 0x5f : 0x54));
	return new String(a).intern();
    }

    private static final String[] strings = {
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars(""))
    };

}
