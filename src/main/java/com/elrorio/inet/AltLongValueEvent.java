/*
 * Counted event that carries one long value next to the count inherited from CountedMessage, and
 * dispatches itself to ResponseEventHandler6.handle. Its name and its parameter text come from
 * constants decoded once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class AltLongValueEvent extends CountedMessage {

    /**
     * Fixed at construction; getLongValue returns it as given, including negative values.
     */
    private final long value;
    private static final String[] strings;

    static {
        String[] s = new String[3];
        s[0] = xorDecode(xorChars(""));
        s[1] = xorDecode(xorChars(""));
        s[2] = xorDecode(xorChars(""));
        strings = s;
    }

    public AltLongValueEvent(ConnectionContext context, long value) {
        super(context);
        this.value = value;
    }

    public long getLongValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Joins strings[2], the inherited count, strings[1] and the value. For example, count 3 and
     * value 42 give strings[2] + "3" + strings[1] + "42".
     */
    @Override
    public String getParametersString() {
        return strings[2] + count + strings[1] + value;
    }

    /**
     * Casts the handler, so dispatching to a handler that is not a ResponseEventHandler6 throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResponseEventHandler6) eventHandler).handle(this);
    }

    /**
     * Only a one-character input is altered, by XOR with 55; other inputs reach xorDecode
     * unchanged.
     */
    private static char[] xorChars(String original) {
        char[] cs = original.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 55);
        }
        return cs;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String xorDecode(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            // The key is chosen by position modulo 5, so every fifth character reuses the same
            // key.
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 55;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        return new String(encrypted).intern();
    }
}
