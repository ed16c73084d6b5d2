/*
 * Holds two byte arrays as a counted message and also lets callers give or read them as strings.
 * Each string passes through StringTools with the same strings[3] argument for both encoding and
 * decoding, so a string given to the String constructor comes back from the matching getter. The
 * name and parameter text come from the strings table, built once when the class loads, and
 * dispatch goes only to an ErrorEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/** Simple encapsulation of a pair of <code>byte[]</code> instances. */
public final class ByteStringPairMessage extends CountedMessage {
    private final byte[] firstBytes;
    private final byte[] secondBytes;

    /**
     * Each entry runs through toChars and then decode at class load; index 3 is the StringTools
     * argument, index 4 is the name, and indexes 0, 2 and 1 label the parameter text in that
     * order.
     */
    private static final String[] strings = new String[]
            {decode(toChars("")), decode(toChars("")), decode(toChars("")),
                    decode(toChars("")), decode(toChars(""))};

    public ByteStringPairMessage(ServiceContext connection, byte[] firstBytes, byte[] secondBytes) {
        super(connection);

        // Both arrays are checked before they are assigned, so a null argument fails in the
        // constructor rather than later in a getter or in getParametersString.
        Assert.notNull(firstBytes);
        this.firstBytes = firstBytes;

        Assert.notNull(secondBytes);
        this.secondBytes = secondBytes;
    }

    public ByteStringPairMessage(ServiceContext connection, String first, String second) {
        // The String constructor encodes first and then delegates here, so the byte[]
        // constructor's null checks apply to the encoded results.
        this(connection, StringTools.encode(first, strings[3]), StringTools.encode(second, strings[3]));
    }

    public byte[] getFirstBytes() {
        return firstBytes;
    }

    public String getFirstString() {
        return StringTools.decode(firstBytes, strings[3]);
    }

    public byte[] getSecondBytes() {
        return secondBytes;
    }

    public String getSecondString() {
        return StringTools.decode(secondBytes, strings[3]);
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        // count comes from CountedMessage; both strings are decoded again on every call rather
        // than cached.
        return strings[0] + count + strings[2] + getFirstString() + strings[1] + getSecondString();
    }

    protected void accept(EventHandler handler) {
        ((ErrorEventHandler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is XORed here, with 68, the value decode uses for index 4;
        // decode then XORs that character again with the index-0 mask 106.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 68);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The mask repeats every five characters: indexes 0 to 4 use 106, 15, 113, 26 and 68, so
        // index 7 takes 113 and index 9 takes 68.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 26;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern makes equal constants share one String instance.
        return new String(chars).intern();
    }
}
