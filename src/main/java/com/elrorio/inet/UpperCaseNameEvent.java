/*
 * Request that carries a name stored in upper case and is delivered to SessionEventHandler2.visit.
 * Its name and parameter text come from constants decoded once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseNameEvent extends BaseRequest {

    private final String upperName;

    private static final String[] strings;

    static {
        String[] s = new String[2];
        s[0] = xorDecode(xorChars(""));
        s[1] = xorDecode(xorChars(""));
        strings = s;
    }

    public UpperCaseNameEvent(ConnectionContext context, String name) {
        super(context);

        // Only null is rejected here; an empty name is accepted and stored as empty.
        Assert.notNull(name);

        // toUpperCase() without arguments uses the default locale, so the stored form can depend
        // on it; for example, "host1" becomes "HOST1".
        this.upperName = name.toUpperCase();
    }

    public String getUpperName() {
        return upperName;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // For example, the input "node" gives strings[1] + "NODE", since the upper-cased form is
        // what gets shown.
        return strings[1] + upperName;
    }

    /**
     * Casts the handler, so dispatching to a handler that is not a SessionEventHandler2 throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((SessionEventHandler2) eventHandler).visit(this);
    }

    /**
     * Only a one-character input is altered, by XOR with 38.
     */
    private static char[] xorChars(String original) {
        char[] cs = original.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 38);
        }
        return cs;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String xorDecode(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 38;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        return new String(encrypted).intern();
    }
}
