/*
 * Request event that carries one text value checked on entry. Its name and parameter label are
 * decoded strings shared by all instances. The parameter string is the label followed by the raw
 * text. Visiting hands the event to TextEventHandler.handleTextEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextEvent extends BaseRequest
{

    //~ Instance fields ////////////////////////////////////////////////////////

    private final String text;
    private static final String strings[];

    //~ Constructors ///////////////////////////////////////////////////////////

    public TextEvent (ConnectionContext context, String text)
    {
        super(context);
        // Text that fails Assert.isValidString is rejected before it is stored, so getText returns
        // only text that passed.
        Assert.isValidString(text);

        this.text = text;
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public String getText()
    {
        return text;
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // The text is appended as is, without any escaping.
        return strings[1] + text;
    }

    protected void accept (EventHandler handler)
    {
        ((TextEventHandler) handler).handleTextEvent(this);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            // A one-character input gets this XOR with 120 before the KEYS pass.
            results[0] ^= 120;
        }
        return results;
    }

    private static String decodeString(char[] buf) {
        int i = 0;

        char[] chars = buf;
        int len = buf.length;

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
        // KEYS is set before strings, because decodeString indexes it.
        KEYS = new int[] { 72, 108, 10, 122, 120 };
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }
}
