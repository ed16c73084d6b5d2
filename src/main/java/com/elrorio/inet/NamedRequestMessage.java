/*
 * A request carrying an option and a value, both non-null strings; the two-argument constructor
 * supplies an empty value. The name and the labels in the parameter text come from the strings
 * table decoded at class load, and accept hands the message only to a NamedRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Message with an additional value parameter. */
public final class NamedRequestMessage extends BaseRequest {
    private final String value;
    private final String option;

    private static final String[] strings = new String[]
            {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * In the parameters, option comes before value, while the fields and getParametersString put
     * value first.
     */
    public NamedRequestMessage(ServiceContext connection, String option, String value) {
        super(connection);

        Assert.notNull(value);
        this.value = value;

        Assert.notNull(option);
        this.option = option;
    }

    public NamedRequestMessage(ServiceContext connection, String option) {
        // Delegating keeps the null checks in one constructor.
        this(connection, option, "");
    }

    public String getValue() {
        return value;
    }

    public String getOption() {
        return option;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The output order is strings[2], value, strings[1], option.
        return strings[2] + value + strings[1] + option;
    }

    protected void accept(EventHandler handler) {
        ((NamedRequestHandler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character array is XORed with 36 here and then with 119 in decode.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 36);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The masks repeat every five characters: 119, 67, 27, 67, 36.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 67;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
