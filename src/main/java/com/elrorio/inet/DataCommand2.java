/*
 * Counted message that carries an offset and a byte block. It renders its parameters as text,
 * including a hex dump of at most limitLength(data.length) bytes, and dispatches itself to
 * TransferEventHandler7. Label texts are built once, at class load, by the two XOR helpers at the
 * bottom of the class.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Data command.
 */
public final class DataCommand2 extends CountedMessage {

    /**
     * Any long value is accepted; the constructor does not check it.
     */
    private final long offset;
    /**
     * Stored by reference, and getData returns this same array, so changes made by callers are
     * visible here.
     */
    private final byte[] data;
    /**
     * Parameter labels are used in the order 1, 4, 5, 2, 3, not in index order.
     */
    private static final String[] LABELS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public DataCommand2(ServiceContext session, long offset, byte[] data) {
        super(session);

        this.offset = offset;

        // Only data is null-checked.
        Assert.notNull(data);
        this.data = data;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return LABELS[0];
    }

    @Override
    public String getParametersString() {
        // The hex dump starts at index 0 and is cut to the length that limitLength returns, while
        // the full length is printed before it.
        return LABELS[1] + count + LABELS[4] + offset + LABELS[5] + data.length + LABELS[2]
                + HexFormat.formatData(data, 0, limitLength(data.length)) + LABELS[3];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler7) handler).handle(this);
    }

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toXorChars(String encrypted) {
        // A one-character input is XORed with the value the decoder uses at positions 4, 9 and so
        // on; longer inputs pass through unchanged.
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 93);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        // Decodes in place in the array it is given.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // The pad cycles every five characters; for example, index 6 takes the case 1 value.
            switch (i % 5) {
                case 0:
                    pad = 29;
                    break;
                case 1:
                    pad = 94;
                    break;
                case 2:
                    pad = 43;
                    break;
                case 3:
                    pad = 94;
                    break;
                default:
                    pad = 93;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // The interned result is shared by all equal strings.
        return decrypted.intern();
    }

}
