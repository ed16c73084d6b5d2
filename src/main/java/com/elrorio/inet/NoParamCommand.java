/*
 * Request with no arguments: its name is a constant decoded once at class load, its parameter text
 * is always empty, and visiting calls handle on a RequestEventHandler4.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParamCommand extends BaseRequest {

    private static final String NAME =
            decode(toChars(""));

    public NoParamCommand(ServiceContext context) {
        super(context);
    }

    public String getName() {
        return NoParamCommand.NAME;
    }

    public String getParametersString() {
        // Empty because the command holds no fields beyond the inherited context.
        return "";
    }

    /**
     * Unchecked cast: any handler not implementing RequestEventHandler4 throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((RequestEventHandler4) eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\036';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\b';
                case 1 -> '\r';
                case 2 -> 'L';
                case 3 -> '\007';
                default -> '\036';
            };
        }

        return new String(chars).intern();
    }
}
