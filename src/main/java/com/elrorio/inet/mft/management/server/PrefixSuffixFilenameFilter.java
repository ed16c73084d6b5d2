/*
 * Accepts a file name only when it starts with one fixed string and ends with another; the
 * directory argument is ignored.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixSuffixFilenameFilter implements FilenameFilter {

    /**
     * Index 1 is the required prefix and index 0 the required suffix.
     */
    private static final String[] encodedStrings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    public boolean accept(File file, String name) {
        return name.startsWith(encodedStrings[1]) &&
                name.endsWith(encodedStrings[0]);
    }


    /**
     * XORs each character with one of five keys chosen by its index mod 5, then interns the
     * result.
     */
    private static String fromXorChars(char[] chars) {
        int n = 0;
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            switch (i % 5) {
                case 0:
                    n = 62;
                    break;
                case 1:
                    n = 38;
                    break;
                case 2:
                    n = 55;
                    break;
                case 3:
                    n = 99;
                    break;
                default:
                    n = 79;
                    break;
            }
            chars[i] ^= n;
        }
        return new String(chars).intern();
    }

    /**
     * Changes only one-character inputs, with a single XOR.
     */
    private static char[] toXorChars(String clear) {
        char[] charValues = clear.toCharArray();
        if (charValues.length == 1) {
            charValues[0] ^= 79;
        }
        return charValues;
    }
}
