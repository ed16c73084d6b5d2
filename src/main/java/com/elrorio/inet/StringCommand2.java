/*
 * A request holding one non-null string, dispatched to a RequestEventHandler2 through
 * handleRequest. Its name and the prefix of its parameter text come from the two entries of texts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand2 extends BaseRequest {
    private final String value;
    private final static String[] texts;

    public StringCommand2(ServiceContext context, String value) {
        super(context);
        // Null is rejected here. The field is final and is not checked again.
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return texts[0];
    }

    @Override
    public String getParametersString() {
        // The parameter text is the second text followed by the raw value, with no quoting or
        // escaping.
        return texts[1] + value;
    }

    /**
     * The handler must be a RequestEventHandler2; any other type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RequestEventHandler2)handler).handleRequest(this);
    }

    static {
        texts = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, and the result is
        // interned so equal constants share one String.
        char[] decoded = chars;
        for (int counter = 0, count = decoded.length; counter < count; counter++) {
            int key;
            switch (counter % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 57;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
