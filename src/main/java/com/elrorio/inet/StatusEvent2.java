/*
 * Request event with no data of its own. Its name is a single decoded string shared by all
 * instances, and its parameter string is always empty. Visiting hands the event to
 * CommandEventHandler2.onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class StatusEvent2 extends BaseRequest
{

    //~ Static fields/initializers /////////////////////////////////////////////

    private static final String strings;

    //~ Constructors ///////////////////////////////////////////////////////////

    public StatusEvent2 (ConnectionContext context)
    {
        super(context);
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public String getName()
    {
        return strings;
    }

    public String getParametersString()
    {
        // There are no fields to report, so the result is the empty string.
        return "";
    }

    protected void accept (EventHandler handler)
    {
        ((CommandEventHandler2) handler).onEvent(this);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            // A one-character input gets this XOR with 13 before the KEYS pass.
            results[0] ^= 13;
        }
        return results;
    }

    private static String decodeString(char[] buf) {
        int len = buf.length;
        char[] chars = buf;
        int i = 0;

        while (len > i) {
            // For example, index 6 uses KEYS[1], which is 23.
            chars[i] = (char) (chars[i] ^ KEYS[i % 5]);
            len = buf.length;
            i++;
        }
        return new String(chars).intern();
    }

    private static final int[] KEYS;
    static
    {
        KEYS = new int[] { 127, 23, 76, 62, 13 };
        // Decoded only after KEYS is assigned above in the same block.
        strings = decodeString(decodeChars(""));
    }
}
