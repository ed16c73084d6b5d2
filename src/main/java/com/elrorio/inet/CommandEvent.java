/*
 * Request event that carries one non-null AddressPort. Its name and parameter label are decoded
 * strings shared by all instances. getParametersString appends the EndpointCodec encoding of the
 * address to the label. Visiting hands the event to AddressPortCommandHandler.onCommandEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent extends BaseRequest
{

    //~ Instance fields ////////////////////////////////////////////////////////

    private final AddressPort command;
    private static final String strings[];

    //~ Constructors ///////////////////////////////////////////////////////////

    public CommandEvent (ConnectionContext context, AddressPort command)
    {
        super(context);
        // Rejecting null here keeps getParametersString from passing null to EndpointCodec.
        Assert.notNull(command);

        this.command = command;
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public AddressPort getCommand()
    {
        return command;
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        return strings[1] + EndpointCodec.encode(command);
    }

    protected void accept (EventHandler handler)
    {
        ((AddressPortCommandHandler) handler).onCommandEvent(this);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            // A one-character input gets this XOR with 14 before the KEYS pass.
            results[0] ^= 14;
        }
        return results;
    }

    private static String decodeString(char[] buf) {
        int len = buf.length;
        char[] chars = buf;
        int i = 0;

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
        // KEYS is assigned first, because decoding strings reads it.
        KEYS = new int[] { 20, 101, 34, 115, 14 };
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }
}
