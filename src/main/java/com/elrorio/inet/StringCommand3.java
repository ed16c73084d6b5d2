/*
 * Request carrying one string value that Assert.isValidString checks at construction. Its
 * parameter text is a fixed prefix followed by the value, and visiting calls onEvent on a
 * ResultEventHandler6.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand3 extends BaseRequest {

    private final String value;

    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars(""))
    };

    public StringCommand3(ServiceContext context, String value) {
        super(context);
        // The check runs before assignment, so no instance ever holds a value the check rejected.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return StringCommand3.strings[1];
    }

    public String getParametersString() {
        // Rebuilt on each call, with the value appended as is and no quoting or escaping.
        return StringCommand3.strings[0] + this.value;
    }

    /**
     * Unchecked cast: a handler of any other type throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ResultEventHandler6) eventHandler).onEvent(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Q';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\002';
                case 1 -> 'Q';
                case 2 -> '\001';
                case 3 -> '\021';
                default -> 'Q';
            };
        }

        return new String(chars).intern();
    }
}
