/*
 * A counted message that carries a start value, an end value and a byte array, and is delivered to
 * a ResultListener through onResult. Its parameter text lists the count, start, end and data
 * length, then a hex dump of the leading bytes, joined by fixed strings from texts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangeDataCommand extends CountedMessage {
    public static final long DEFAULT_FLAGS = 1L;
    private final long start;
    private final long end;
    private final byte[] data;
    private final static String[] texts;

    public RangeDataCommand(ServiceContext ctx, long start, long end, byte[] data) {
        super(ctx);
        // start and end are stored as given. Nothing here checks their order or whether end -
        // start matches data.length.
        this.start = start;
        this.end = end;
        // Null data fails before construction completes, and the array itself is kept by
        // reference.
        Assert.notNull(data);
        this.data = data;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return texts[0];
    }

    @Override
    public String getParametersString() {
        // The texts entries are used out of index order here (2, 6, 5, 4, 3, 1), so each entry's
        // position in the static array matters. The dump length comes from limitLength, while
        // data.length is reported in full.
        return texts[2] + count + texts[6] + start +
                texts[5] + end + texts[4] + data.length + 
                texts[3] + HexFormat.formatData(data, 0, limitLength(data.length)) + texts[1];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResultListener)handler).onResult(this);
    }

    static {
        texts = new String[] {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= 0x3d;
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
                    key = 20;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 61;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
