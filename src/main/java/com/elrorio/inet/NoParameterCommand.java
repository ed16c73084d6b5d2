/*
 * A request with no arguments. Its name is a fixed label built at class load, and its parameter
 * string is always empty. Dispatch casts the handler to ValueEventHandler2 and calls
 * handleNoParameterCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParameterCommand extends BaseRequest {

    private final static String label = fromXorChars(toXorChars(""));

    public NoParameterCommand(ServiceContext context) {
        super(context);
    }

    public String getName() {
        return label;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * A handler of any other type raises ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((ValueEventHandler2) eventHandler).handleNoParameterCommand(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 1;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            // The key cycles every five positions: 4, 94, 109, 24, 1.
            buffer[i] ^= (i % 5) == 0 ? 4 : (i % 5) == 1 ? 94 : (i % 5) == 2 ? 109 : (i % 5) == 3 ? 24 : 1;
        }
        return new String(buffer).intern();
    }

}
