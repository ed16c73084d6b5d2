/*
 * Pairs a byte array with a FileAttributes2 value in a request that has a timeout, given either
 * explicitly or taken from timeoutFor for the connection. getParametersString shows the timeout,
 * the bytes in hex and the attributes, and dispatch goes only to a HashedDataHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/** Message carrying a byte array and a <code>FileAttributes2</code> instance. */
public class HashedDataMessage extends AbstractTimeoutRequest {
    private final byte[] data;
    private final FileAttributes2 keyInfo;

    /**
     * Built once at class load; index 0 is the name and indexes 1 to 3 label the parameter text.
     */
    private static final String[] strings = new String[]
            {decode(toChars("")), decode(toChars("")), decode(toChars("")),
                    decode(toChars(""))};

    public HashedDataMessage(ServiceContext connection, long timeout, byte[] data, FileAttributes2 keyInfo) {
        super(connection, timeout);

        // Both values must be non-null, which getParametersString relies on when it formats data
        // and keyInfo.
        Assert.notNull(data);
        this.data = data;

        Assert.notNull(keyInfo);
        this.keyInfo = keyInfo;
    }

    public HashedDataMessage(ServiceContext connection, byte[] data, FileAttributes2 keyInfo) {
        // The shorter constructor delegates here, so the null checks live in one place.
        this(connection, timeoutFor(connection), data, keyInfo);
    }

    public byte[] getData() {
        return data;
    }

    public FileAttributes2 getKeyInfo() {
        return keyInfo;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // A new HexFormat is created on each call, and keyInfo + "" uses its toString.
        return strings[1] + timeout + strings[2] + new HexFormat().format(data) + strings[3] + keyInfo + "";
    }

    protected void accept(EventHandler handler) {
        ((HashedDataHandler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is XORed here, with 116, and then again in decode with the
        // index-0 mask 36.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 116);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The masks cycle every five characters: 36, 71, 12, 42, 116.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
