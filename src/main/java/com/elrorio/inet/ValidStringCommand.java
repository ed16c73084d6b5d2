/*
 * A request carrying a string that must pass Assert.isValidString, delivered to a
 * TransferEventHandler4 through handleTransfer. Its name and parameter prefix are the two entries
 * of texts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidStringCommand extends BaseRequest {
    private final String value;
    private final static String[] texts;

    public ValidStringCommand(ServiceContext context, String value) {
        super(context);
        // The check runs before the assignment, so no object is ever built with a rejected value.
        // What counts as valid is decided by Assert.
        Assert.isValidString(value);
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
        // The parameter text is the second text followed by the value as given, with no escaping.
        return texts[1] + value;
    }

    /**
     * The handler must be a TransferEventHandler4; any other type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler4)handler).handleTransfer(this);
    }

    static {
        texts = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] decoded = chars;
        for (int counter = 0, count = decoded.length; counter < count; counter++) {
            int key;
            switch (counter % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 85;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
