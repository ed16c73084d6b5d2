/*
 * Request event carrying one long that must not be negative. It reports a constant name and a
 * parameter text made of a constant label followed by the value. It is dispatched to
 * DataEventHandler.onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class LongValueEvent extends BaseRequest {

    private final long value;

    public LongValueEvent(ServiceContext context, long value) {
        super(context);

        // Values below zero fail this check with the constant message strings[1]; zero passes.
        Assert.greaterOrEqual(value, 0L, strings[1]);

        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // E.g. value 42 gives strings[0] followed by "42".
        return strings[0] + value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataEventHandler) handler).onEvent(this);
    }

    /**
     * Filled once at class load: index 0 is the parameter label, 1 the assertion message and 2 the
     * name.
     */
    private final static String[] strings = new String[3];
    static {
        strings[0] = decodeString(toKeyChars(""));
        strings[1] = decodeString(toKeyChars(""));
        strings[2] = decodeString(toKeyChars(""));
    }

    /**
     * Only a one-char input has its char XORed with 127.
     */
    private static char[] toKeyChars(String s) {
        char id[] = s.toCharArray();
        int len = id.length;
        if (len == 1) {
            id[0] ^= 127;
        }
        return id;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decodeString(char key[]) {
        // The XOR key is picked by index modulo 5; e.g. index 9 falls to the default case.
        int len = key.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 66; // 'B'
                    break;
                case 1:
                    key[i] ^= 34; // '"'
                    break;
                case 2:
                    key[i] ^= 82; // 'R'
                    break;
                case 3:
                    key[i] ^= 56; // '8'
                    break;
                default:
                    key[i] ^= 127; // '\177'
                    break;
            }
        }
        return new String(key).intern();
    }
}
