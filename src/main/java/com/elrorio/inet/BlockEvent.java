/*
 * Request event carrying header bytes, a non-negative offset and payload bytes, plus a timeout
 * handled by AbstractTimeoutRequest. When visited, it passes itself to a ResultHandler2's
 * handleBlock. Its parameter string mixes decoded labels with the timeout, the header in hex, the
 * offset, the payload length and a hex dump of the payload prefix.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BlockEvent extends AbstractTimeoutRequest
{

    //~ Instance fields ////////////////////////////////////////////////////////

    private final byte[] header;
    private final long offset;
    private final byte[] payload;
    private static final String strings[];

    //~ Constructors ///////////////////////////////////////////////////////////

    public BlockEvent (
        ServiceContext context,
        long timeout,
        byte[] header,
        long offset,
        byte[] payload
    )
    {
        // Java requires the super call first, so the timeout is stored before any argument check
        // runs.
        super(context, timeout);
        Assert.notNull(header);
        // The caller's array is kept by reference, so later changes to it show through getHeader;
        // the same holds for payload.
        this.header = header;

        // 0 is accepted and -1 is rejected, with strings[7] as the assertion message.
        Assert.greaterOrEqual(offset, 0L, strings[7]);
        this.offset = offset;

        Assert.notNull(payload);
        this.payload = payload;
    }

    public BlockEvent (ServiceContext context, byte[] header, long offset, byte[] payload)
    {
        // The timeout comes from timeoutFor(context) instead of an explicit value.
        this(context, timeoutFor(context), header, offset, payload);
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public byte[] getHeader()
    {
        return header;
    }

    public long getOffset()
    {
        return offset;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public String getName()
    {
        return strings[6];
    }

    public String getParametersString()
    {
        // The length shown is the full payload length, but only the first
        // clampToLimit(payload.length) bytes are dumped. For a 100-byte payload, "100" appears
        // followed by the clamped prefix.
        return strings[3] + timeout + strings[2] +
            HexFormat.formatData(header) + strings[4] + offset +
            strings[5] + payload.length + strings[0] +
            HexFormat.formatData(payload, 0, clampToLimit(payload.length)) + strings[1];
    }

    protected void accept (EventHandler handler)
    {
        ((ResultHandler2) handler).handleBlock(this);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            results[0] ^= 50;
        }
        return results;
    }

    private static String decodeString(char[] buf) {
        int len = buf.length;
        int i = 0;

        char[] chars = buf;
        while (len > i) {
            chars[i] = (char) (chars[i] ^ KEYS[i % 5]);
            len = buf.length;
            i++;
        }
        return new String(chars).intern();
    }

    private static final int[] KEYS;
    static
    {
        // KEYS is assigned before strings in the same block, because decodeString reads it.
        KEYS = new int[] { 46, 109, 19, 104, 50 };
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }
}
