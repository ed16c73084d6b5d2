/*
 * Event that wraps a raw byte array together with the count inherited from CountedMessage. Its
 * parameter string prints the count and a hex dump of the whole array between decoded labels.
 * toBigInteger reads the bytes as a signed big-endian number. Visiting hands the event to
 * BytesEventHandler.onBytesEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class BytesEvent extends CountedMessage
{

    //~ Static fields/initializers /////////////////////////////////////////////

    private static final String strings[];

    //~ Instance fields ////////////////////////////////////////////////////////

    private final byte[] data;

    //~ Constructors ///////////////////////////////////////////////////////////

    public BytesEvent (ConnectionContext context, byte[] data)
    {
        super(context);
        // Only null is rejected, so an empty array is accepted here.
        Assert.notNull(data);

        this.data = data;
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public byte[] getData()
    {
        return data;
    }

    public BigInteger toBigInteger()
    {
        // {0x80} gives -128, while {0x00, 0x80} gives 128. An empty array makes BigInteger throw
        // NumberFormatException.
        return new BigInteger(data);
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // The whole array is dumped, with no length limit.
        return strings[1] + count + strings[2] + new HexFormat().format(data);
    }

    protected void accept (EventHandler handler)
    {
        ((BytesEventHandler) handler).onBytesEvent(this);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            // A one-character input gets this XOR with 88 before the KEYS pass.
            results[0] ^= 88;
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
        // KEYS must be set before strings is built, because decodeString indexes it.
        KEYS = new int[] { 119, 4, 97, 41, 88 };
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        });
    }
}
