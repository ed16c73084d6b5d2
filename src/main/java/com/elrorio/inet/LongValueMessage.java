/*
 * Carries one long value in a counted message. Its name and parameter labels come from the strings
 * table decoded at class load, and accept passes the message to a StatusHandler2 through onStatus
 * rather than through a handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Represents a <code>long</code> value. */
public final class LongValueMessage extends CountedMessage {
    private final long value;
    private static final String[] strings = new String[]
            {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public LongValueMessage(ServiceContext connection, long value) {
        super(connection);

        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // The output order is strings[1], the inherited count, strings[0], then value.
        return strings[1] + count + strings[0] + value;
    }

    protected void accept(EventHandler handler) {
        ((StatusHandler2) handler).onStatus(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character array is XORed with 43 here and then with 52 in decode.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 43);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The masks repeat every five characters: 52, 93, 39, 7, 43.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 7;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
