package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts a file name only if it ends with the class's suffix constant; the directory argument
 * plays no part.
 */
final class LogFileFilter implements FilenameFilter {

    public boolean accept(File directory, String fileName) {
        // String.endsWith is case-sensitive, so a name that differs only in letter case is
        // rejected.
        return fileName.endsWith(suffix);
    }

    private static final String suffix = decode(toCharArrayXor(""));
    /**
     * A one-character input gets its only char XORed once here, before decode applies its own
     * index-based key.
     */
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // XOR-decodes a string constant
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        for (int i = 0, length = chars1.length; i < length; i++) {
            chars1[i] ^= ((i % 5) == 0) ? 0x1e : (((i % 5) == 1) ? 0x25 : (((i % 5) == 2) ? 0x6a : (((i % 5) == 3) ? 0x56 : 0x44)));
        }
        return new String(chars1).intern();
    }
}
