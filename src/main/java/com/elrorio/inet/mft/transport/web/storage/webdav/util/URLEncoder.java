package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Percent-encodes the UTF-8 bytes of a path, leaving letters, digits, the unreserved marks, '/' and any
 * character added with {@link #addSafeCharacter(char)} as they are.
 */
public class URLEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final BitSet safeCharacters = new BitSet(128);

    public URLEncoder() {
        for (char c = 'a'; c <= 'z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = '0'; c <= '9'; c++) {
            addSafeCharacter(c);
        }
        for (char c : "-_.!~*'()/".toCharArray()) {
            addSafeCharacter(c);
        }
    }

    public void addSafeCharacter(char c) {
        safeCharacters.set(c);
    }

    public String encode(String path) {
        StringBuilder sb = new StringBuilder(path.length());
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c < 128 && safeCharacters.get(c)) {
                sb.append((char) c);
            } else {
                sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0xF]);
            }
        }
        return sb.toString();
    }
}
