/*
 * Request with no parameters whose name is a constant built at class load. Handlers receive it
 * through ResponseEventHandler5.onResponseEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class PingCommand extends BaseRequest {

    private static final String name = decode(toChars(""));

    public PingCommand(ServiceContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        // Returns no parameter text because the command carries no fields.
        return "";
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((ResponseEventHandler5) handler).onResponseEvent(this);
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // Each char is XORed with one of five keys chosen by its index modulo 5, then the
            // string is interned.
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 0x17;
                case 1 -> 0x65;
                case 2 -> 0x04;
                case 3 -> 0x7b;
                default -> 0x69;
            };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }
}
