/*
 * Request that carries one string value, which must pass Assert.isValidString, and that is
 * delivered to ResponseEventHandler4.handleResponse. Its name and parameter text come from
 * constants decoded once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringValueEvent2 extends BaseRequest {

    private final String value;

    private static final String[] strings;

    static {
        String[] s = new String[2];
        s[0] = xorDecode(xorChars(""));
        s[1] = xorDecode(xorChars(""));
        strings = s;
    }

    public StringValueEvent2(ConnectionContext sender, String value) {
        super(sender);

        // Checked at construction, so getValue never returns a value that this check rejected.
        Assert.isValidString(value);

        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // For example, the value "abc" gives strings[1] + "abc".
        return strings[1] + value;
    }

    /**
     * Casts the handler, so dispatching to a handler that is not a ResponseEventHandler4 throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResponseEventHandler4) eventHandler).handleResponse(this);
    }

    /**
     * Only a one-character input is altered, by XOR with 20; other inputs reach xorDecode
     * unchanged.
     */
    private static char[] xorChars(String original) {
        char[] cs = original.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 20);
        }
        return cs;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String xorDecode(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            // The key is chosen by position modulo 5, so it repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 20;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        return new String(encrypted).intern();
    }
}
