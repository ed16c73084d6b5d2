/*
 * Size-based rotation: a file is due once its length exceeds a fixed byte limit, whatever dates it
 * holds. Directory handling and current-file naming come from RotatingLogFile.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;

public final class SizeLogFile extends RotatingLogFile {

    private final long maxBytes;

    public SizeLogFile(String directoryName, long maxBytes) {
        super(directoryName);
        // The limit must be positive; zero and negative values are rejected.
        Assert.greater(maxBytes, 0L, text);
        this.maxBytes = maxBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public boolean isRotationDue(File file) {
        // Strict comparison: with maxBytes 1000, a 1000-byte file is not due and a 1001-byte file
        // is. A missing file has length 0 and so is never due.
        return file.length() > maxBytes;
    }
    private static final String text = decode(toCharArrayXor(""));
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x09;
        }
        return chars;
    }

    // XOR-decodes a string constant
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        for (int i = 0, length = chars1.length; i < length; i++) {
            chars1[i] ^= ((i % 5) == 0) ? 0x7f : (((i % 5) == 1) ? 0x67 : (((i % 5) == 2) ? 0x05 : (((i % 5) == 3) ? 0x70 : 0x09)));
        }
        return new String(chars1).intern();
    }
}
