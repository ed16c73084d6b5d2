/*
 * Timed request that carries a non-null byte array and passes itself to
 * ByteArrayEventHandler.onEvent when dispatched. The short constructor takes its timeout from
 * timeoutFor on the source context. The parameter text shows the timeout and the data rendered by
 * HexFormat.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ByteArrayEvent extends AbstractTimeoutRequest {

    private final byte[] data;

    private static final String[] strings;

    static {
        String[] s = new String[3];
        s[0] = xorDecode(xorChars(""));
        s[1] = xorDecode(xorChars(""));
        s[2] = xorDecode(xorChars(""));
        strings = s;
    }

    public ByteArrayEvent(ServiceContext context, long timeout, byte[] data) {
        super(context, timeout);

        // Null is rejected but an empty array is accepted. The array is stored by reference, so
        // later changes by the caller show through getData.
        Assert.notNull(data);

        this.data = data;
    }

    public ByteArrayEvent(ServiceContext source, byte[] data) {
        // Delegates to the full constructor, using the timeout that timeoutFor gives for this
        // source.
        this(source, timeoutFor(source), data);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // For example, timeout 5000 and data {0x01, 0xFF} give strings[0] + "5000" + strings[1],
        // followed by HexFormat's rendering of those two bytes.
        return strings[0] + timeout + strings[1] + new HexFormat().format(data);
    }

    /**
     * Casts the handler, so dispatching to a handler that is not a ByteArrayEventHandler throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ByteArrayEventHandler) eventHandler).onEvent(this);
    }

    /**
     * Only a one-character input is altered, by XOR with 122.
     */
    private static char[] xorChars(String original) {
        char[] cs = original.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 122);
        }
        return cs;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String xorDecode(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 122;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        return new String(encrypted).intern();
    }
}
