/*
 * A counted message whose byte array begins with a type byte followed by a payload. The type byte
 * also serves as the message name. The parameter text shows the count and a hex dump of the bytes
 * after the type. Dispatching sends it to a SessionEventHandler4.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class IndexedDataCommand extends CountedMessage {
    private final byte[] data;
    private final static String[] texts;

    public IndexedDataCommand(ServiceContext ctx, byte[] data) {
        super(ctx);
        // data is not checked for null or emptiness, yet getType and getName need at least one
        // byte.
        this.data = data;
    }

    public int getType() {
        // Masking with 0xFF turns the signed byte into the range 0 to 255; for example, byte -2
        // gives 254.
        return data[0] & 0xFF;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return Integer.toString(getType());
    }

    @Override
    public String getParametersString() {
        // The dump starts at index 1, so the type byte is skipped. A 5-byte array dumps
        // limitLength(4) bytes, and an array with only the type byte adds nothing after the second
        // text.
        return texts[0] + count +
                texts[1] + (data.length > 1 ?
                        HexFormat.formatData(data, 1, limitLength(data.length - 1)) : "");
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SessionEventHandler4)handler).handle(this);
    }

    static {
        texts = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= 0x3a;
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
                    key = 30;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 58;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
