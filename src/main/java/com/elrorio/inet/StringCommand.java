/*
 * Request that holds one string value. It reports a fixed name, formats its parameters as a label
 * followed by the value, and dispatches itself to StringHandler.onString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * String message command object.
 */
public final class StringCommand extends BaseRequest {

    /**
     * Set once, after Assert.isValidString accepts it.
     */
    private final String value;
    /**
     * Index 0 is the name and index 1 the prefix for the parameter text.
     */
    private static final String[] LABELS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public StringCommand(ServiceContext session, String value) {
        super(session);

        // The value is validated before it is stored, so an instance always holds a value that
        // passed this check.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return LABELS[0];
    }

    @Override
    public String getParametersString() {
        // Example: for the value v, the result is LABELS[1] followed directly by v, with no
        // separator added.
        return LABELS[1] + value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringHandler) handler).onString(this);
    }

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toXorChars(String encrypted) {
        // A one-character input is XORed with the decoder's position-4 value.
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 108);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        // Works on the given array without copying it.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // Five pads repeat along the string; for example, index 9 takes the default value.
            switch (i % 5) {
                case 0:
                    pad = 121;
                    break;
                case 1:
                    pad = 113;
                    break;
                case 2:
                    pad = 20;
                    break;
                case 3:
                    pad = 80;
                    break;
                default:
                    pad = 108;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // The interned result is shared by equal strings.
        return decrypted.intern();
    }

}
