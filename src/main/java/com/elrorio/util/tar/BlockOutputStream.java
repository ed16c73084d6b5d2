/*
 * Passes bytes straight to a base stream while counting them. On close it pads with zero bytes so
 * that the total ends on a multiple of the block size. The base stream is closed only when this
 * stream owns it.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class BlockOutputStream extends OutputStream {

    private final OutputStream base;
    private final boolean owner;
    private final int blockSize;
    /**
     * Running count of the bytes written through either write method; writeRest derives the
     * padding from it.
     */
    private long writtenBytes;

    public BlockOutputStream(OutputStream base, boolean owner, int blockSize) {
        Assert.notNull(base);

        this.base = base;
        this.owner = owner;

        // A positive block size is needed because writeRest divides by it.
        Assert.greater(blockSize, 0L, strings[5]);

        this.blockSize = blockSize;
    }

    @Override
	public void write(int b) throws IOException {
        base.write(b); writtenBytes++;
    }

    @Override
	public void write(byte[] b, int off, int len) throws IOException {
        base.write(b, off, len); writtenBytes += len;
    }

    @Override
	public void close() throws IOException {
        // Padding is written before the owner check, so a base stream that stays open for other
        // writers still ends on a block boundary.
        writeRest();

        if (!owner) return;

        base.close();
    }

    @Override
    public String toString() {
        return strings[4] + base + strings[0] + owner + strings[3] + blockSize + strings[2] + writtenBytes + strings[1] + super.toString();
    }

    // Pads the output with zero bytes up to the end of the current block.
    private void writeRest() throws IOException {
        if (writtenBytes == 0 ) return;

        // Rounds up past the current block: with 700 bytes written and a block size of 512, 2 ×
        // 512 − 700 = 324 zero bytes follow. Since writtenBytes is positive here, the result is
        // always from 1 to blockSize.
        long skip =  (writtenBytes / blockSize + 1) * blockSize - writtenBytes;

        for (int i = 0; i < skip; i++) { base.write(0); }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x48; }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5) == 4 ? 0x48 : (i % 5) == 2 ? 0x2a : (i % 5) == 1 ? 0x6d : (i % 5) == 3 ? 0x3b : 0x03));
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
