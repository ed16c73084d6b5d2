/*
 * Timed request that carries raw bytes plus a required FileAttributes2, with a text view of those
 * bytes. The text constructor encodes its string with labels[4], and getText decodes with the same
 * label, so the text survives the round trip. Handlers receive the request through onDataPacket.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataPacket2 extends AbstractTimeoutRequest {
    private final byte[] data;
    private final FileAttributes2 payload;
    private static final String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    public DataPacket2(ServiceContext context, long timeout, byte[] data, FileAttributes2 payload) {
        super(context, timeout);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(payload);
        this.payload = payload;
    }

    /**
     * Takes the timeout from timeoutFor(context) rather than from the caller, then encodes the
     * text before delegating.
     */
    public DataPacket2(ServiceContext context, String text, FileAttributes2 payload) {
        this(context, timeoutFor(context), StringTools.encode(text, labels[4]), payload);
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, labels[4]);
    }

    public FileAttributes2 getPayload() {
        return payload;
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        // Decodes data again on every call, so its cost grows with the size of the payload bytes.
        return labels[1] + timeout + labels[2] + getText() + labels[0] + payload + "";
    }

    /**
     * A handler that is not a DataPacketHandler fails the cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DataPacketHandler)handler).onDataPacket(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\t';
        }
        return chars;
    }

    /**
     * Uses the same index-modulo-5 scheme as the other label builders, but with its own five keys.
     */
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? '\t' : 'n') : '\u001d') : '\u0019') : '\u0019');
        }
        return new String(chars).intern();
    }
}
