/*
 * A timed request that carries a raw byte array and hands itself to a DataCommandHandler when
 * dispatched. Its parameter text joins fixed strings from texts with the timeout, the array length
 * and a hex dump of the leading bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataCommand3 extends AbstractTimeoutRequest {
    private final byte[] data;
    private final static String[] texts;

    public DataCommand3(ServiceContext ctx, long timeout, byte[] data) {
        super(ctx, timeout);
        // Null data is rejected up front. The array is kept by reference and not copied, so later
        // changes made by the caller show through getData.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return texts[4];
    }

    @Override
    public String getParametersString() {
        // The dump starts at index 0 and covers the count returned by clampToLimit, while the
        // reported length is always the full data.length.
        return texts[0] + timeout +
                texts[3] + data.length + texts[1] +
                HexFormat.formatData(data, 0, clampToLimit(data.length)) + texts[2];
    }

    /**
     * The handler must be a DataCommandHandler; any other type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DataCommandHandler)handler).handle(this);
    }

    static {
        texts = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= (char) 14;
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
                    key = 58;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 14;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
