/*
 * Represents a WebDAV-style depth as either a non-negative integer or an INFINITY constant, stored
 * internally as its string form. valueOf parses header text and falls back to INFINITY. getValue
 * turns the depth back into an int, with -1 for INFINITY, and equality and hashing compare the
 * stored strings.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.util.Assert;

public class Depth {

    public static final Depth ZERO = new Depth("");
    public static final Depth ONE = new Depth("");
    public static final Depth INFINITY = new Depth(decodeString(toXorChars("")));

    private static final String messagePrefix = decodeString(toXorChars(""));

    private final String value;

    /**
     * Null, text matching INFINITY's value ignoring case, and non-integer text all yield INFINITY,
     * while "3" yields a new Depth holding "3". Negative text such as "-1" still parses and is
     * handed to the int constructor's non-negative assertion.
     */
    public static Depth valueOf(String depth) {
        if (depth != null && !INFINITY.value.equalsIgnoreCase(depth)) {
            try {
                return new Depth(Integer.parseInt(depth));
            } catch (NumberFormatException ignore) {}
        }
        return INFINITY;
    }

    public Depth(int value) {
        Assert.greaterOrEqual(value, 0L, messagePrefix + value);
        this.value = String.valueOf(value);
    }

    /**
     * INFINITY is detected by identity, so only the shared constant returns -1; every other
     * instance parses its stored string.
     */
    public int getValue() {
        return this == INFINITY ? -1 : Integer.parseInt(value);
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Depth depth = (Depth) o;
        return value.equals(depth.value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Used by the three constants; the string goes through Assert.isValidString instead of the
     * range check.
     */
    private Depth(String value) {
        Assert.isValidString(value);
        this.value = value;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '>';
        }
        return chars;
    }

    /**
     * Character i is XORed with one of five keys picked by i % 5, in place, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 62;
            }

            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
