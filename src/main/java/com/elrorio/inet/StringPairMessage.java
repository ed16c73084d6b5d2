/*
 * A request holding two strings, each checked by Assert.isValidString in the constructor before it
 * is stored. Its name is a single constant decoded at class load, and accept passes the message
 * only to a ResultHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Simple encapsulation of a pair of <code>String</code> instances. */
public class StringPairMessage extends BaseRequest {
    private final String firstString;
    private final String secondString;

    private static final String decoded = decode(toChars(""));

    public StringPairMessage(ServiceContext connection, String firstString, String secondString) {
        super(connection);

        Assert.isValidString(firstString);
        this.firstString = firstString;

        Assert.isValidString(secondString);
        this.secondString = secondString;
    }

    public String getFirstString() {
        return firstString;
    }

    public String getSecondString() {
        return secondString;
    }

    public String getName() {
        return decoded;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((ResultHandler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character array is XORed with 27 here and then with 11 in decode.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 27);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The masks repeat every five characters: 11, 51, 72, 49, 27.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
