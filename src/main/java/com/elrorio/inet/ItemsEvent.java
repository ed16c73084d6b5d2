/*
 * Timeout request that carries an array of EncodedFileEntry items and reports the timeout and the
 * items in its parameter text. accept passes the event to a ResultEventHandler2, so any handler
 * given to it must implement that interface.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ItemsEvent extends AbstractTimeoutRequest {

    /**
     * The array is kept as given, not copied, and getItems returns the same array.
     */
    private final EncodedFileEntry[] items;

    public ItemsEvent(ServiceContext context, long timeout, EncodedFileEntry[] items) {
        super(context, timeout);

        Assert.notNull(items);
        this.items = items;
    }

    public EncodedFileEntry[] getItems() {
        return items;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // Writes the timeout first, then each item through its toString. Items after the first get
        // a separator before them, so no separator leads the list.
        StringBuffer buffer = new StringBuffer(strings[0]).append(timeout);
        buffer.append(strings[1]);
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                buffer.append("");
            }
            buffer.append(items[i]);
        }
        buffer.append("");
        return buffer.toString();
    }

    /**
     * A handler that does not implement ResultEventHandler2 causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((ResultEventHandler2)handler).handleResult(this);
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= 'P';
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
            keyValue2 = 80;
            switch (i % 5) {
                case 0:
                    keyValue2 = 44;
                    break;
                case 1:
                    keyValue2 = 92;
                    break;
                case 2:
                    keyValue2 = 42;
                    break;
                case 3:
                    keyValue2 = 108;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }

    /**
     * Entries 0 and 1 are labels for the parameter text, and entry 2 is the name returned by
     * getName.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
}
