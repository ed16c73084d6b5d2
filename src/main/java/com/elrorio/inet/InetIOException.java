/*
 * IOException subtype whose exception-taking constructor flattens another exception into message
 * text.
 */
package com.elrorio.inet;

import java.io.IOException;

public class InetIOException extends IOException {

    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public InetIOException() {
    }

    public InetIOException(final String message) {
        super(message);
    }

    public InetIOException(final Exception cause) {
        // The message is strings[0], the cause's class name, strings[1], then the cause's message.
        // The cause is not chained, and a null cause message appears as the text null.
        this(strings[0] + cause.getClass().getName() + strings[1] + cause.getMessage());
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            // Each char is XORed with a key chosen by its index modulo 5; the result is interned.
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 0x40;
                case 1 -> 0x23;
                case 2 -> 0x0c;
                case 3 -> 0x7f;
                default -> 0x18;
            };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }
}
