/*
 * Flagged data packet that also carries a non-null payload byte array. Its parameter string shows
 * a hex preview of that payload, and it is delivered to PayloadCommandHandler.handlePayload.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class PayloadCommand extends FlaggedDataPacket {

    private final byte[] payload;
    private static final String name = decode(toChars(""));

    public PayloadCommand(final ServiceContext context, final byte[] response, final boolean hasMore, final byte[] payload) {
        super(context, response, hasMore);
        // Null is rejected so that getParametersString can read payload.length. The array is
        // stored by reference, not copied.
        Assert.notNull(payload);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getParametersString() {
        // Appends the label held in name, then hex for only the first
        // previewLength(payload.length) bytes, starting at offset 0.
        return super.getParametersString() + name +
                new HexFormat().format(payload, 0, previewLength(payload.length)
        );
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((PayloadCommandHandler) handler).handlePayload(this);
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            // Each char is XORed with a key selected by its index modulo 5, cycling through five
            // values.
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 0x2f;
                case 1 -> 0x6d;
                case 2 -> 0x67;
                case 3 -> 0x5f;
                default -> 0x63;
            };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }
}
