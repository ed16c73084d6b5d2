/*
 * Request that carries a single non-null string value, named by strings[1] and shown after a label
 * in its parameter text. It is delivered to a StringEventListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent2 extends BaseRequest {

    private final String value;

    public StringEvent2(ServiceContext context, String value) {
        super(context);

        // Null is rejected, but an empty string is accepted.
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + value;
    }

    /**
     * A handler that does not implement StringEventListener causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((StringEventListener)handler).onStringEvent(this);
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= '}';
        }
        return xorChars5;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] xorChars) {
        char[] decoded = xorChars;
        int keyValue2;
        for (int i = 0, len = decoded.length; i < len; i++) {
            keyValue2 = 125;
            switch (i % 5) {
                case 0:
                    keyValue2 = 72;
                    break;
                case 1:
                    keyValue2 = 79;
                    break;
                case 2:
                    keyValue2 = 43;
                    break;
                case 3:
                    keyValue2 = 127;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }

    /**
     * Index 0 is the label in the parameter text, and index 1 is the name.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
}
