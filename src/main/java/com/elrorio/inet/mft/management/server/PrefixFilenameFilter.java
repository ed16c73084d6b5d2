/*
 * Filename filter that accepts names beginning with the prefix given at construction and ending
 * with a fixed suffix decoded at class load; the directory argument is never consulted.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixFilenameFilter implements FilenameFilter {
    private final String suffixPrefix;

    private static final String suffix = decodeString(decodeChars(""));

    public PrefixFilenameFilter(String prefix) {
        this.suffixPrefix = prefix;
    }

    public boolean accept(File dir, String name) {
        // The two checks are independent and may overlap: with a prefix ab and a suffix bc, the
        // name abc would pass. A null prefix makes startsWith throw NullPointerException.
        return name.startsWith(suffixPrefix) && name.endsWith(suffix);
    }

    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x7b;
        }
        return result;
    }

    /**
     * XORs each char by index mod 5 with 0x2e, 0x1c, 0x59, 0x04 and 0x7b, after decodeChars adds
     * 0x7b to a one-character input; the result is interned.
     */
    private static String decodeString(char[] chars) {
        int l = chars.length;
        for (int i = 0, j = l; i < j; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x2e;
                    break;
                case 1:
                    chars[i] ^= 0x1c;
                    break;
                case 2:
                    chars[i] ^= 0x59;
                    break;
                case 3:
                    chars[i] ^= 0x4;
                    break;
                default:
                    chars[i] ^= 0x7b;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
