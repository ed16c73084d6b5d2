/*
 * MessageCodec that maps a StringCommand to and from stream tokens. write emits this codec's name
 * as a tag token, then the command's value, passing strings[1] as the same argument to both calls.
 * read reads a tag, returns null if it does not match getName ignoring case, and otherwise reads
 * one more token into a new StringCommand. isFeature reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResultEventCodec implements MessageCodec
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
        return StringCommand.class;
    }

    public String getHelp()
    {
        return strings[0];
    }

    public boolean isFeature()
    {
        return false;
    }

    public void write (BaseRequest message, OutputStream out)
        throws IOException
    {
        // The cast assumes the message is a StringCommand, matching getMessageClass; any other
        // request type throws ClassCastException.
        StringCommand event = (StringCommand) message;
        // Only the last flag differs between the two writes: false for the tag token, true for the
        // value token.
        ProtocolIO.writeToken(getName(), strings[1], false, false, out);
        ProtocolIO.writeToken(event.getValue(), strings[1], false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in)
        throws IOException
    {
        // The tag token is consumed from the stream even when it does not match and null is
        // returned.
        String actualTag = ProtocolIO.readToken(in, false, strings[1]);
        // A tag that differs from getName only in letter case still matches.
        if (!actualTag.equalsIgnoreCase(getName()))
        {
            return null;
        }
        // This read passes true where the tag read passes false, mirroring the flags used by
        // write.
        String name = ProtocolIO.readToken(in, true, strings[1]);
        return new StringCommand(context, name);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            // A one-character input gets this XOR with 94 before the KEYS pass.
            results[0] ^= 94;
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
        // KEYS is set before strings, because decodeString indexes it.
        KEYS = new int[] { 66, 2, 66, 18, 94 };
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        });
    }
}
