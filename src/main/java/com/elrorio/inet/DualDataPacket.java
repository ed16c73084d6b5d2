/*
 * Counted message carrying a boolean flag and two byte arrays, which it can also present as text
 * through StringTools.decode with the argument strings[4]. Handlers receive it as a
 * StatusEventHandler through handleStatus. The arrays are stored and returned without copying, so
 * the packet shares them with the code that built it and with any caller that reads them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class DualDataPacket extends CountedMessage {

    private final boolean flag;

    private final byte[]  first;

    private final byte[]  second;

    public DualDataPacket(ServiceContext context, boolean flag, byte[] first, byte[] second) {
        super(context);

        this.flag = flag;

        // Both arrays must be non-null; empty arrays are accepted.
        Assert.notNull(first);
        this.first = first;

        Assert.notNull(second);
        this.second = second;
    }

    public boolean getFlag() {
        return flag;
    }

    public byte[] getFirst() {
        return first;
    }

    /**
     * Decodes again on every call; no decoded text is cached.
     */
    public String getFirstString() {
        return StringTools.decode(first, strings[4]);
    }

    public byte[] getSecond() {
        return second;
    }

    public String getSecondString() {
        return StringTools.decode(second, strings[4]);
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // Builds the text from count, the flag and the two decoded arrays, each preceded by a
        // constant label; the label indices run 3, 1, 0, 2 in output order.
        return strings[3] + count + strings[1] + flag + strings[0] + getFirstString()
                + strings[2] + getSecondString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler) handler).handleStatus(this);
    }

    /**
     * Six constants filled once at class load: indices 0 to 3 are labels for getParametersString,
     * 4 is the decode argument and 5 is the name.
     */
    private final static String[] strings = new String[6];
    static {
        strings[0] = decodeString(toKeyChars(""));
        strings[1] = decodeString(toKeyChars(""));
        strings[2] = decodeString(toKeyChars(""));
        strings[3] = decodeString(toKeyChars(""));
        strings[4] = decodeString(toKeyChars(""));
        strings[5] = decodeString(toKeyChars(""));
    }

    /**
     * Only a one-char input has its char XORed with 57.
     */
    private static char[] toKeyChars(String s) {
        char id[] = s.toCharArray();
        int len = id.length;
        if (len == 1) {
            id[0] ^= 57;
        }
        return id;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decodeString(char key[]) {
        // The XOR key is picked by index modulo 5; e.g. index 8 takes the case-3 key.
        int len = key.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 19; // '\023'
                    break;
                case 1:
                    key[i] ^= 127; // '\177'
                    break;
                case 2:
                    key[i] ^= 46; // '.'
                    break;
                case 3:
                    key[i] ^= 47; // '/'
                    break;
                default:
                    key[i] ^= 57; // '9'
                    break;
            }
        }
        return new String(key).intern();
    }
}
