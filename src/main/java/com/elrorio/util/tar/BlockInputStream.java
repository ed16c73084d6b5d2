/*
 * Wraps a LimitedInputStream over a base stream and, on close, skips the base stream forward by
 * padding that readRest computes from the inherited limit and the block size. The base stream is
 * closed afterwards only when the inherited owner flag is set.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.LimitedInputStream;

import java.io.IOException;
import java.io.InputStream;

public class BlockInputStream extends LimitedInputStream {

    private final int blockSize;

    public BlockInputStream(InputStream base, long limit, boolean ownsBaseStream, int blockSize) {
        super(base, limit, ownsBaseStream);

        // The block size must be positive because readRest divides by it.
        Assert.greater(blockSize, 0L, strings[2]);

        this.blockSize = blockSize;
    }

    @Override
	public void close() throws IOException {
        // The padding is skipped before the owner check, so a base stream shared with the caller
        // is still moved past the padding.
        readRest();

        if (!owner) return;

        base.close();
    }

    @Override
    public String toString() {
        return strings[1] + blockSize + strings[0] + super.toString();
    }

    // Skips the padding up to the end of the current block.
    private void readRest() throws IOException {
        if (limit.getValue() == 0) return;

        // Example: with a limit value of 700, a counter of 700 and a block size of 512, this is (1
        // + 1) × 512 − 700 = 324 bytes to skip.
        long skip = (limit.getValue() / blockSize + 1) * blockSize - limit.getCounter();

        base.skip(skip);
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x61; }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5) == 4 ? 0x61 : (i % 5) == 2 ? 0x48 : (i % 5) == 1 ? 0x10 : (i % 5) == 3 ? 0x0e : 0x24));
        return new String(a).intern();
    }

}
