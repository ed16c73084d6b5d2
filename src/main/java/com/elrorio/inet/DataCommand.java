/*
 * A counted message that carries a byte payload and is dispatched to a RequestListener's onData.
 * Its name and parameter text come from a static string table, and the parameter text ends with
 * the inherited count.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class DataCommand extends CountedMessage {
    private final byte[] data;

    /**
     * Built once at class load, with each entry passed through encodeChars and then decodeString.
     */
    private static final String[] strings = {
            DataCommand.decodeString(DataCommand.encodeChars("")),
            DataCommand.decodeString(DataCommand.encodeChars(""))};

    public DataCommand(ServiceContext context, byte[] data) {
        super(context);
        // The array is stored as given, not copied, so the caller and getData share the same
        // array.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Example: with a count of 3, the result is strings[1] followed by "3".
        return strings[1] + count;
    }

    /**
     * Double dispatch: the handler must be a RequestListener, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((RequestListener) eventHandler).onData(this);
    }

    /**
     * Only a one-char string is changed here, by the last key char; longer strings pass through
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ '=');
        }
        return a;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, so the given array is
     * changed, then interns the result so that equal strings share one instance.
     */
    private static String decodeString(char[] source) {
        char[] a = source;
        for (int i = 0, j = a.length; j > i; i++) {
            a[i] = (char) (a[i] ^ switch (i % 5) {
                case 0: {
                    yield '\'';
                }
                case 1: {
                    yield '\033';
                }
                case 2: {
                    yield '\006';
                }
                case 3: {
                    yield '\017';
                }
                default: {
                    yield '=';
                }
            });
        }
        return new String(a).intern();
    }
}
