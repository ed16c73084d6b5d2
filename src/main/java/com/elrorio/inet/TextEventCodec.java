/*
 * MessageCodec that maps an UpperCaseNameEvent to and from stream tokens. write emits this codec's
 * name as a tag, then getUpperName. read checks the tag against getName ignoring case, returns
 * null on a mismatch, and otherwise reads the next token. A null token is replaced with an empty
 * string, so the event never receives null. strings[0] is passed as the same argument to every
 * token call.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextEventCodec implements MessageCodec
{

    //~ Static fields/initializers /////////////////////////////////////////////

    private static final String strings[];

    //~ Methods ////////////////////////////////////////////////////////////////

    public String getName()
    {
        return strings[2];
    }

    public Class getMessageClass()
    {
        return UpperCaseNameEvent.class;
    }

    public String getHelp()
    {
        return strings[1];
    }

    public boolean isFeature()
    {
        return false;
    }

    public void write (BaseRequest message, OutputStream out)
        throws IOException
    {
        // The cast assumes the message is an UpperCaseNameEvent, matching getMessageClass; any
        // other request type throws ClassCastException.
        UpperCaseNameEvent event = (UpperCaseNameEvent) message;
        // Only the last flag differs: false for the tag token, true for the name token.
        ProtocolIO.writeToken(getName(), strings[0], false, false, out);
        ProtocolIO.writeToken(event.getUpperName(), strings[0], false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in)
        throws IOException
    {
        // The tag token is consumed from the stream even when it does not match and null is
        // returned.
        String actualTag = ProtocolIO.readToken(in, false, strings[0]);
        if (!actualTag.equalsIgnoreCase(getName()))
        {
            return null;
        }
        String name = ProtocolIO.readToken(in, true, strings[0]);
        // A null second token becomes "", so UpperCaseNameEvent is always built with a non-null
        // name.
        if (name == null)
        {
            name = "";
        }
        return new UpperCaseNameEvent(context, name);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            // A one-character input gets this XOR with 71 before the KEYS pass.
            results[0] ^= 71;
        }
        return results;
    }

    private static String decodeString(char[] buf) {
        char[] chars = buf;
        int i = 0;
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
        // KEYS is assigned before strings, because decodeString indexes it.
        KEYS = new int[] { 94, 93, 120, 126, 71 };
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        });
    }
}
