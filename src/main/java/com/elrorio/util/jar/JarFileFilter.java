/*
 * Accepts only regular files whose names end with a fixed suffix; ManifestClassProvider uses it as
 * its default filter for picking archives.
 */
package com.elrorio.util.jar;

import java.io.File;
import java.io.FileFilter;

public class JarFileFilter implements FileFilter {
    private static final String suffix = decodeChars(stringToChars(""));

    public boolean accept(File file) {
        // Directories are rejected even when their name ends with the suffix, because isFile is
        // checked first.
        return file.isFile() && file.getName().endsWith(suffix);
    }
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x59);
        return chars;
    }

    private static String decodeChars(char[] array) {
        char[] arr = array;
        for (int k = 0, l = arr.length; k < l; k++)
            arr[k] = (char)(arr[k] ^ (k % 5 == 0 ? 0x78 : (k % 5 == 1 ? 0x5c : (k % 5 == 2 ? 0x3c : (k % 5 == 3 ? 0x24 : 0x59)))));
        return new String(arr).intern();
    }
}
